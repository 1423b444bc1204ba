/*
 * Shows a bottom-sheet prompt whose title, button texts and optional description come from the
 * constructor arguments. Taps on cancel and submit are passed to the DialogButtonCallBack together
 * with the dialog. onViewCreated closes the sheet at once when no callback was given. Otherwise it
 * applies the stored locale before reading string resources, fills in the texts, binds both
 * buttons and finally shows the description if one was given.
 */
package com.valvovo.merchant.profile

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.listeners.DialogButtonCallBack

import java.util.Locale

class DialogBottomSheetFragment(
    var titile: String="",
    var buttoncancel: String="",
    var buttonsubmit: String="",
    var callnback: DialogButtonCallBack? = null,var des:String = ""
):BottomSheetDialogFragment() {
    /**
     * Set in onViewCreated only after the callback check has passed.
     */
    var dialogview:View?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_bottom_sheet, container, false)
    }

    /**
     * The sheet uses the style returned by getTheme.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no callback there is nothing to forward the taps to, so the sheet is dismissed
        // before any view is bound.
        if (callnback == null) {
            dismiss()
            return
        }
        dialogview = view
        // The locale is forced before the getString call below, so the resources are read in the
        // stored language.
        val locId = Dependencies.getLocale(activity as Context)
        val lang = Locale(locId)
        Utils.forceLocale(activity as Context, lang)

        view.findViewById<AppCompatButton>(R.id.submitBT).setText("${getString(R.string.create)} ${Dependencies.getConfig(activity as Context).listingLabel}")
        view.findViewById<TextView>(R.id.titleTV).text  = titile
        view.findViewById<TextView>(R.id.titleTV).text  = titile
        view.findViewById<Button>(R.id.cancelBT).text = buttoncancel
        view.findViewById<AppCompatButton>(R.id.submitBT).text = buttonsubmit

        view.findViewById<Button>(R.id.cancelBT).setOnClickListener {
            // The fragment's Dialog is passed on. Neither button dismisses the sheet here, so
            // closing it is left to the callback.
            callnback!!.onCancel(dialog)
        }
        view.findViewById<AppCompatButton>(R.id.submitBT).setOnClickListener {
            callnback!!.onSubmit(dialog)
        }

        setDescription(des)
    }

    /**
     * An empty description leaves descTV as the layout defines it. This reads view, so the view
     * must already exist, as it does when called from onViewCreated.
     */
    fun setDescription(description: String){
        if(description.isNotEmpty()) {
            view!!.findViewById<TextView>(R.id.descTV).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.descTV).text = description
        }

    }

}

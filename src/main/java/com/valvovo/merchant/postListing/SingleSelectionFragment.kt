/*
 * Shows a frameless single-choice dialog over CustomFieldOption items and closes once one is
 * picked. Every constructor parameter defaults to null, so the fragment can be built with no
 * arguments. In that case the listener is missing and onViewCreated dismisses at once. Otherwise
 * it builds a SingleSelectionAdapter, forwards its row taps to the given listener and then
 * dismisses.
 */
package com.valvovo.merchant.postListing

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.R
import com.valvovo.merchant.listeners.OnListItemSelectedListeners
import com.talreRix.models.AppConfig.CustomFieldOption

import java.util.ArrayList

class SingleSelectionFragment(var arrayListCategory: ArrayList<CustomFieldOption>? = null, var onListItemSelectedListeners: OnListItemSelectedListeners? = null, var selectedcatId: String? = null, var titlename: String? = null) : DialogFragment() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.AppThemeDialog)

    }

    /**
     * Returns the default dialog unchanged, and the frame and theme come from setStyle in
     * onCreate.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)


        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_single_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (onListItemSelectedListeners == null) {
            dismiss()
            return
        }
        requireView().findViewById<TextView>(R.id.tvHeading).text = getString(R.string.select_) + " " + titlename
        // selectedcatId must be given along with the listener, since !! throws if it is null. A
        // fragment with no attached activity also throws here.
        val adapter = SingleSelectionAdapter(activity!!, arrayListCategory, selectedcatId!!)
        requireView().findViewById<RecyclerView>(R.id.catSubRecycler).adapter = adapter
        adapter.setOnClickCallBacK(object : OnListItemSelectedListeners {
            override fun onListItemSelected(item: String, arrayListCategory: ArrayList<Any>?, postion: Int) {
                // The caller is told first and the dialog closes after, so the listener runs while
                // the fragment is still shown.
                onListItemSelectedListeners!!.onListItemSelected(item, arrayListCategory, postion)
                dismiss()
            }
        })
        requireView().findViewById<RelativeLayout>(R.id.llBack).setOnClickListener {
            dismiss()
        }
    }
}

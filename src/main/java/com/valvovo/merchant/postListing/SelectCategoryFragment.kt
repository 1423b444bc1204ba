/*
 * Shows a dialog for picking a single category from a list. The list and the preselected category
 * id go to CategoryAdapter, and the caller's listener is handed straight to that adapter, so the
 * adapter reports picks and this fragment does not. Nothing here closes the dialog after a pick.
 * Only the back control, or a missing listener, dismisses it.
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
import com.valvovo.merchant.Module.AppConfig.Category
import com.valvovo.merchant.R
import com.valvovo.merchant.listeners.OnListItemSelectedListeners
import java.util.ArrayList

class SelectCategoryFragment(

    var arrayListCategory: ArrayList<Category>? = null,
    var onListItemSelectedListeners: OnListItemSelectedListeners? = null,
    var selectedcatId: Int = 0
) : DialogFragment() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppThemeDialog)

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        return dialog
    }






    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.valvovo.merchant.R.layout.fragment_select_catogery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a listener a pick could not be reported, so the dialog closes at once.
        if (onListItemSelectedListeners == null) {
            dismiss()
            return
        }
        requireView().findViewById<TextView>(R.id.tvHeading).text=getString(R.string.select_category_tiitle)

        val categoryAdp= CategoryAdapter(requireActivity(),arrayListCategory,selectedcatId)
        requireView().findViewById<RecyclerView>(R.id.categoryRecycler).adapter=categoryAdp
        // The check above means the listener is non-null at this point.
        categoryAdp.setOnClickCallBacK(onListItemSelectedListeners!!)

        requireView().findViewById<RelativeLayout>(R.id.llBack).setOnClickListener {
            dismiss()
        }

    }




}

/*
 * Shows the constructor's subcategories in a list through SubCatogeryAdapter, with the row for
 * selectedSubCatId marked, and gives the adapter the listener so that a tap is reported there. The
 * four constructor values are plain mutable properties, and they are read only once, when the view
 * is created.
 */
package com.valvovo.merchant.postListing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.merchant.Module.AppConfig.SubcategoriesModule
import com.valvovo.merchant.R
import com.valvovo.merchant.listeners.OnListItemSelectedListeners

/**
 * Single-choice dialog over a category's subcategories, headed "Select <category name>". A pick goes
 * to the listener, which closes the dialogs; back closes it without a pick.
 */
class SelectSubCategoryFragment(
    var arrayListSubCategory: ArrayList<SubcategoriesModule>? = null,
    var onListItemSelectedListeners: OnListItemSelectedListeners? = null,
    var selectedSubCatId: Int = 0,
    var titleName: String? = null
) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME removes the dialog's own frame, so the inflated layout, under
        // AppThemeDialog, supplies the whole look.
        setStyle(STYLE_NO_FRAME, R.style.AppThemeDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_catogery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a listener a pick could go nowhere, so the dialog closes at once. A fragment
        // that the system recreates through the no-argument constructor also lands here, because
        // its properties are back at their defaults.
        if (onListItemSelectedListeners == null) {
            dismiss()
            return
        }
        view.findViewById<TextView>(R.id.tvHeading).text = getString(R.string.select_) + " " + titleName
        // The list is handed to the adapter as it is, including null.
        val adapter = SubCatogeryAdapter(requireActivity(), arrayListSubCategory, selectedSubCatId)
        view.findViewById<RecyclerView>(R.id.categoryRecycler).adapter = adapter
        // The !! cannot fail here, because the null case has already returned above.
        adapter.setOnClickCallBacK(onListItemSelectedListeners!!)
        view.findViewById<RelativeLayout>(R.id.llBack).setOnClickListener { dismiss() }
    }
}

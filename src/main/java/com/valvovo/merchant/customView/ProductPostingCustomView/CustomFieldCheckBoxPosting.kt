/*
 * Builds a checkbox section for one listing custom field: render fills a heading and a
 * non-scrolling grid of checkboxes from arrayListCategory and returns the inflated view. Each
 * check change goes from the adapter callback into Dependencies.setActiveFilterList with the
 * adapter's category list, then to the caller's OnTextCheckListener with the selected options.
 * iSFilterActivity switches the section to a filter style, with smaller heading text and no
 * required mark.
 */
package com.valvovo.merchant.customView.ProductPostingCustomView

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.Category
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.adapter.CustomFieldAddPostingCheckBoxAdapter
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.listeners.OnReturnAllItems
import com.valvovo.merchant.listeners.OnTextCheckListener
import com.valvovo.merchant.plugin.CustomGridLayoutManager
import com.talreRix.models.AppConfig.CustomFieldOption
import com.talreRix.models.AppConfig.ListingCustomField

import java.util.ArrayList

class CustomFieldCheckBoxPosting(var context: Context) {

    /**
     * Inflated once with a null parent, so each instance yields one view, and calling render again
     * refills that same view.
     */
    private val view: View =
        LayoutInflater.from(context).inflate(R.layout.layout_custom_field_checkbox, null)
    private val tvHeadName: TextView = view.findViewById(com.dietbuddy.expert.R.id.tvHeadName)
    private val rvCheckBoxContent: RecyclerView = view.findViewById(com.dietbuddy.expert.R.id.rvCheckBoxContent)
    private var customFieldCheckBoxAdapter: CustomFieldAddPostingCheckBoxAdapter? = null
    private var iSFilterActivity: Boolean = false

    @SuppressLint("SetTextI18n")
    fun render(
        position: Int,
        listingCustomField: ListingCustomField,
        arrayListCategory: ArrayList<Category>,
        posi: Int,
        param: OnTextCheckListener,
        iSFilterActivity: Boolean
    ): View {
        tvHeadName.text = listingCustomField.name
        this.iSFilterActivity = iSFilterActivity
        // A new layout manager is set on every render, and the cast below relies on it being a
        // CustomGridLayoutManager.
        rvCheckBoxContent.layoutManager = CustomGridLayoutManager(context)

        if (iSFilterActivity) {
            tvHeadName.textSize = 14f
        }
        val layoutManager = rvCheckBoxContent.layoutManager
        (layoutManager as CustomGridLayoutManager).setScrollEnabled(false)

        // The required mark is added only outside the filter screen: required=true with
        // iSFilterActivity=false marks the heading, and any filter use leaves it plain.
        if (listingCustomField.required && !iSFilterActivity) {
            Utils.setAsterRistikMark(tvHeadName, tvHeadName.text.toString())
        }

        customFieldCheckBoxAdapter = CustomFieldAddPostingCheckBoxAdapter(arrayListCategory,
            position,
            posi,
            context,
            object : OnReturnAllItems<Category> {
                override fun onReturnItem(
                    itemPosition: Int,
                    arrayListCategory: ArrayList<Category>,
                    customFieldOption: ArrayList<CustomFieldOption>
                ) {
                    // The adapter's category list is stored before the listener is called, so the
                    // listener runs after the active filter list is updated.
                    Dependencies.setActiveFilterList(context, arrayListCategory)
                    param.onItemCheck(customFieldOption)
                }
            }, iSFilterActivity)
        rvCheckBoxContent.adapter = customFieldCheckBoxAdapter
        return view
    }

}

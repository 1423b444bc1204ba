/*
 * Inflates one header-and-grid layout per instance and fills it with option strings shown through
 * CustomFieldCheckBoxAdapter. One render takes a ready list of values. The other builds the list
 * from the option titles of the PersonCustomField at the given index. Both set the heading, attach
 * a new CustomGridLayoutManager with setScrollEnabled(false) and a new adapter, and return the
 * same inflated view, so a second render on one instance replaces the first one's content.
 */
package com.valvovo.merchant.customView.ProductDetailCustomView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.PersonCustomField
import com.valvovo.merchant.Module.poduct.CustomFieldValue
import com.valvovo.merchant.R
import com.valvovo.merchant.adapter.productDetailsCustomViewAdapter.CustomFieldCheckBoxAdapter
import com.valvovo.merchant.plugin.CustomGridLayoutManager

class CustomFieldCheckBox(var context: Context) {

    /**
     * Inflated without a parent, so the layout root's layout_ attributes are not applied; render
     * returns this view for the caller to place.
     */
    private var view: View =
        LayoutInflater.from(context).inflate(R.layout.layout_custom_field_checkbox, null)

    /**
     * Assigned only inside render, and holds the adapter attached most recently.
     */
    private lateinit var customFieldCheckBoxAdapter: CustomFieldCheckBoxAdapter

    private var tvHeadName = view.findViewById<TextView>(com.dietbuddy.expert.R.id.tvHeadName)
    private var rvCheckBoxContent = view.findViewById<RecyclerView>(com.dietbuddy.expert.R.id.rvCheckBoxContent)

    fun render(customFieldValue: CustomFieldValue, finalValueList: ArrayList<String>?): View {
        tvHeadName.text = customFieldValue.cname


        rvCheckBoxContent.layoutManager = CustomGridLayoutManager(context)
        (rvCheckBoxContent.layoutManager as CustomGridLayoutManager).setScrollEnabled(false)

        val customFieldCheckBoxAdapter = CustomFieldCheckBoxAdapter(
            finalValueList,
            context
        )
        this.customFieldCheckBoxAdapter = customFieldCheckBoxAdapter

        rvCheckBoxContent.adapter = customFieldCheckBoxAdapter


        return view
    }

    /**
     * Throws IndexOutOfBoundsException if posi is outside the list, and NullPointerException
     * through the !! operators if the options list, any option or its title is null. Options
     * titled "S" and "M" become the list ["S", "M"].
     */
    fun render(posi: Int, arrayListPersonCustomField: ArrayList<PersonCustomField>): View {

        val list=ArrayList<String>()
        for(i in 0 until arrayListPersonCustomField[posi].customFieldOptions!!.size){
            list.add(arrayListPersonCustomField[posi].customFieldOptions!![i]!!.title!!)
        }


        tvHeadName.text = arrayListPersonCustomField[posi].name


        rvCheckBoxContent.layoutManager = CustomGridLayoutManager(context)
        (rvCheckBoxContent.layoutManager as CustomGridLayoutManager).setScrollEnabled(false)

        val customFieldCheckBoxAdapter = CustomFieldCheckBoxAdapter(
            list,
            context
        )
        this.customFieldCheckBoxAdapter = customFieldCheckBoxAdapter

        rvCheckBoxContent.adapter = customFieldCheckBoxAdapter


        return view
    }
}

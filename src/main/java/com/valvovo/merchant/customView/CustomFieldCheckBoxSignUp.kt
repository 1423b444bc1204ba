/*
 * Builds the checkbox list for one person custom field on a sign-up form. The layout is inflated
 * once per instance, and renderSignUp fills the heading and attaches a non-scrolling grid of the
 * field's options. Each check change is copied into both the caller's list and the stored config,
 * the config is saved, and then the listener is notified.
 */
package com.valvovo.merchant.customView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.ListingUnit
import com.valvovo.merchant.Module.AppConfig.PersonCustomField
import com.valvovo.merchant.R
import com.valvovo.merchant.adapter.CustomFieldPostingCheckBoxAdapter
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.listeners.OnTextChangeListener
import com.valvovo.merchant.plugin.CustomGridLayoutManager
import com.talreRix.listeners.OnItemCheckedListener

import java.util.ArrayList

class CustomFieldCheckBoxSignUp(var context: Context) {
    /**
     * Inflated with a null parent, so the view is unattached until the caller adds the returned
     * view to a container.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_checkbox, null)
    private val tvHeadName: TextView = view.findViewById(com.dietbuddy.expert.R.id.tvHeadName)
    private val rvCheckBoxContent: RecyclerView = view.findViewById(com.dietbuddy.expert.R.id.rvCheckBoxContent)

    private var customFieldCheckBoxAdapter: CustomFieldPostingCheckBoxAdapter? = null

    fun renderSignUp(posi:Int,arrayListPersonCustomField: ArrayList<PersonCustomField>, param: OnTextChangeListener): View {
        tvHeadName.text = arrayListPersonCustomField[posi].name
        rvCheckBoxContent.layoutManager =
            CustomGridLayoutManager(context)
        (rvCheckBoxContent.layoutManager as CustomGridLayoutManager).setScrollEnabled(false)
        customFieldCheckBoxAdapter =
            CustomFieldPostingCheckBoxAdapter(
                arrayListPersonCustomField[posi].customFieldOptions,
                context, object : OnItemCheckedListener {
                    override fun onItemChecked(
                        listingUnit: java.util.ArrayList<ListingUnit>,
                        checkedItemPosition: Int,
                        checkedItemText: String, isChecked: Boolean,
                    ) {
                        // Mirror the checked state into the stored config so sign-up data survives
                        val config = Dependencies.getConfig(context)
                        // posi must index the same field in both the caller's list and
                        // config.personCustomField, and the options list must be non-null, or the
                        // !! throws.
                        arrayListPersonCustomField[posi]
                            .customFieldOptions!![checkedItemPosition]
                            .isSignUpDataChecked = isChecked
                        // The whole options list from the caller replaces the config's list, so
                        // states checked earlier on other options are saved as well.
                        config.personCustomField!![posi]
                            .customFieldOptions = arrayListPersonCustomField[posi]
                            .customFieldOptions
                        Dependencies.saveConfig(context, config)
                        // The listener runs only after the config is saved, so anything it reads
                        // from the config already holds the new state.
                        param.onTextChange()
                    }

                    // Cancelling changes neither the list nor the config.
                    override fun onCancel(listItems: ArrayList<ListingUnit>) {
                    }
                },false);

        rvCheckBoxContent.adapter = customFieldCheckBoxAdapter
        return view
    }

}

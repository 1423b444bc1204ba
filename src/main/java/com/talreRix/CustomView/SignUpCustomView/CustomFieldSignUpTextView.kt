/*
 * Builds a labelled free-text input row from one inflated layout and copies each edit into a
 * backing model. render serves listing fields: it marks the category selected, stores the text in
 * the field at posi and passes the category list to Dependencies.setActiveFilterList. renderSignUp
 * serves person fields: it writes each edit into the config fetched from Dependencies, hands that
 * config to saveConfig and then calls the listener.
 */
package com.talreRix.CustomView.SignUpCustomView

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dietbuddy.expert.R
import com.valvovo.merchant.Module.AppConfig.Category
import com.valvovo.merchant.Module.AppConfig.PersonCustomField
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.listeners.OnTextChangeListener
import com.talreRix.models.AppConfig.ListingCustomField

/**
 * As with the numeric field, one instance owns one inflated view, and both methods return that
 * view after wiring it.
 */
class CustomFieldSignUpTextView(var context: Context) {
    private var view: View =
        LayoutInflater.from(context).inflate(R.layout.layout_custom_field_sign_up, null)
    private val tvCustomFieldHeadName = view.findViewById<TextView>(R.id.tvCustomFieldHeadName)
    private val etCustomFieldValue = view.findViewById<EditText>(R.id.etCustomFieldValue)
    fun render(
        position: Int,
        listingCustomField: ListingCustomField,
        arrayListCategory: ArrayList<Category>,
        posi: Int,
        param: OnTextChangeListener
    ): View {
        tvCustomFieldHeadName.text = listingCustomField.name
        etCustomFieldValue.isEnabled = true
        etCustomFieldValue.isClickable = true
        etCustomFieldValue.isFocusable = true
        if (listingCustomField.required) {
            Utils.setAsterRistikMark(tvCustomFieldHeadName, tvCustomFieldHeadName.text.toString())
        }

        etCustomFieldValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Any change, including clearing the box, marks the category selected and stores
                // the current text.
                arrayListCategory[position].isSelected = true
                // Unlike the numeric field, the !! here throws when the category has no listing
                // fields instead of skipping the write.
                arrayListCategory[position].listingCustomFields?.get(posi)!!.selectedValue =
                    s.toString()

                // The whole category list is passed on each change, not only the edited field.
                Dependencies.setActiveFilterList(context, arrayListCategory)
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        return view
    }

    fun renderSignUp(
        posi: Int,
        arrayListPersonCustomField: ArrayList<PersonCustomField>,
        param: OnTextChangeListener
    ): View {
        tvCustomFieldHeadName.text =arrayListPersonCustomField[posi].name
        tvCustomFieldHeadName.setTextColor(ContextCompat.getColor(context, R.color.black))
        // For a field named Weight, the hint reads "Enter Weight".
        etCustomFieldValue.hint="Enter "+arrayListPersonCustomField[posi].name
        etCustomFieldValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Only the config entry at posi is written; the passed list is left unchanged,
                // unlike the numeric field's person overload.
                val config = Dependencies.getConfig(context)
                config.personCustomField!![posi].selectedValue =
                    p0.toString()
                Dependencies.saveConfig(context, config)
                param.onTextChange()

            }

            override fun afterTextChanged(p0: Editable?) {


            }

        })

        // Enabled after the watcher is attached; neither setting changes the text, so neither
        // triggers the watcher.
        etCustomFieldValue.isEnabled = true
        etCustomFieldValue.isClickable = true
        return view
    }



}

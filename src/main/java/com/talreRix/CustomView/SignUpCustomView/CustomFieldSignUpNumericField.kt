/*
 * Builds a labelled numeric input row from one inflated layout and copies each text change into a
 * backing model. The listing overload writes the text into a field of the category at position,
 * passes the whole category list to Dependencies.setActiveFilterList and calls the listener. The
 * person overload writes the text into the given list and into the config fetched from
 * Dependencies, then hands that config to saveConfig.
 */
package com.talreRix.CustomView.SignUpCustomView

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dietbuddy.expert.R
import com.valvovo.merchant.Module.AppConfig.Category
import com.valvovo.merchant.Module.AppConfig.PersonCustomField
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.listeners.OnTextChangeListener
import com.talreRix.models.AppConfig.ListingCustomField

/**
 * One instance keeps one inflated view for its whole life, so every render call on it configures
 * and returns that same view.
 */
class CustomFieldSignUpNumericField(var context: Context) {
    /**
     * Inflated without a parent, so the caller attaches the returned view itself.
     */
    private var view: View =
        LayoutInflater.from(context).inflate(R.layout.layout_posting_custom_field_nummeric, null)
    private val tvHeadName = view.findViewById<TextView>(R.id.tvHeadName)
    private val etNumericValue = view.findViewById<EditText>(R.id.etNumericValue)
    private val llFilterNumericView = view.findViewById<LinearLayout>(R.id.llFilterNumericView)
    private val etNumericValueFilter = view.findViewById<EditText>(R.id.etNumericValueFilter)
    private var isFilterActivity: Boolean = false
    fun render(
        position: Int,
        listingCustomField: ListingCustomField,
        arrayListCategory: ArrayList<Category>,
        posi: Int,
        param: OnTextChangeListener, isFilterActivity: Boolean
    ): View {
        tvHeadName.text = listingCustomField.name
        // Reset to editable on every render, so a view last rendered read-only becomes editable
        // again when it is rendered for the filter screen.
        etNumericValue.isClickable = true
        etNumericValue.isEnabled = true
        this.isFilterActivity = isFilterActivity

        // Outside the filter screen the field is shown read-only, and the watcher added below only
        // fires on programmatic text changes; on the filter screen it takes what is typed.
        if (!isFilterActivity) {
            if (listingCustomField.required) {
                Utils.setAsterRistikMark(tvHeadName, tvHeadName.text.toString())
            }
            etNumericValue.isEnabled = false
            etNumericValue.isClickable = false
        }
        etNumericValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // If the category has no listing fields, the safe calls skip the write, but both
                // calls below still run; a posi past the end of that list throws.
                arrayListCategory[position].listingCustomFields?.get(posi)?.selectedValue =
                    p0.toString()
                Dependencies.setActiveFilterList(context, arrayListCategory)
                param.onTextChange()

            }

            override fun afterTextChanged(p0: Editable?) {


            }

        })
        return view
    }

    fun render(posi: Int, arrayListPersonCustomField: ArrayList<PersonCustomField>): View {
        tvHeadName.text = arrayListPersonCustomField[posi].name
        // Unlike the listing overload, this adds the required mark to every person field without
        // checking a required flag.
        Utils.setAsterRistikMark(tvHeadName, tvHeadName.text.toString())
        etNumericValue.isClickable = true
        etNumericValue.isEnabled = true
        etNumericValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // The config is fetched, changed and handed to saveConfig on each keystroke; a
                // null personCustomField makes the !! below throw.
                val config = Dependencies.getConfig(context)
                // The same index posi is written in both the passed list and the config, so both
                // must list the person fields in the same order.
                arrayListPersonCustomField[posi].selectedValue = p0.toString()
                config.personCustomField!![posi].selectedValue =
                    arrayListPersonCustomField[posi].selectedValue
                Dependencies.saveConfig(context,config)

            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        return view
    }


}

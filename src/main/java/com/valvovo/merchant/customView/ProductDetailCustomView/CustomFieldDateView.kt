/*
 * Shows a custom field's date as read-only text: the EditText's background is cleared once at
 * construction, and render sets the heading, disables the field and shows the first entry of
 * finalValue.
 */
package com.valvovo.merchant.customView.ProductDetailCustomView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.valvovo.merchant.Module.poduct.CustomFieldValue
import com.valvovo.merchant.R

class CustomFieldDateView(var context: Context) {

    private var view: View =
        LayoutInflater.from(context).inflate(R.layout.layout_custom_field_posting_date_view, null)

    private var tvHeadName = view.findViewById<TextView>(com.dietbuddy.expert.R.id.tvHeadName)
    private var etDateValue = view.findViewById<EditText>(com.dietbuddy.expert.R.id.etDateValue)

    init {
        etDateValue.background = null

    }

    fun render(customFieldValue: CustomFieldValue): View {
        tvHeadName.text = customFieldValue.cname
        etDateValue.isEnabled = false
        etDateValue.isClickable = false
        // If finalValue is null, the safe call yields null and toString turns it into the text
        // "null"; an empty finalValue throws on get(0).
        etDateValue.setText(
            customFieldValue.finalValue?.get(
                0
            ).toString()
        )
        return view
    }
}

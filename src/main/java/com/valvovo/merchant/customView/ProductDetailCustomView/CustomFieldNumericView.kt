/*
 * Shows a custom field's numeric value in an EditText whose background is cleared at construction;
 * render sets the heading and the first entry of finalValue, then returns the same inflated view.
 */
package com.valvovo.merchant.customView.ProductDetailCustomView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.valvovo.merchant.Module.poduct.CustomFieldValue
import com.valvovo.merchant.R

class CustomFieldNumericView(var context: Context) {

    private var view: View =
        LayoutInflater.from(context).inflate(R.layout.layout_custom_field_numeric, null)

    private var tvHeadName = view.findViewById<TextView>(com.dietbuddy.expert.R.id.tvHeadName)
    private var etNumericValue = view.findViewById<EditText>(R.id.etNumericValue)

    init {
        etNumericValue.background = null


    }


    fun render(customFieldValue: CustomFieldValue): View {
        tvHeadName.text = customFieldValue.cname
        // Throws NullPointerException if finalValue is null, and fails at index 0 if it is empty.
        etNumericValue.setText(
            customFieldValue.finalValue!![
                0
            ]
        )
        return view
    }
}

/*
 * Shows a custom field as a black heading over a grey, disabled EditText with a transparent
 * background, holding the first entry of finalValue. Each render call styles and fills the same
 * inflated view and returns it. The constructor's context is not kept as a property, so colours
 * are resolved through the EditText's own context.
 */
package com.valvovo.merchant.customView.ProductDetailCustomView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import at.blogc.android.views.ExpandableTextView

import com.valvovo.merchant.Module.poduct.CustomFieldValue
import com.valvovo.merchant.R

class CustomFieldTextView(context: Context) {

    private var view: View =
        LayoutInflater.from(context).inflate(R.layout.layout_custom_field_two_textview, null)

    private var tvCustomFieldHeadName = view.findViewById<TextView>(com.dietbuddy.expert.R.id.tvCustomFieldHeadName)
    private var etCustomFieldValue = view.findViewById<EditText>(com.dietbuddy.expert.R.id.etCustomFieldValue)
    private var descriptionRL = view.findViewById<RelativeLayout>(com.dietbuddy.expert.R.id.descriptionRL)
    private var readMore = view.findViewById<TextView>(com.dietbuddy.expert.R.id.readMore)
    private var tvProductDescription = view.findViewById<ExpandableTextView>(com.dietbuddy.expert.R.id.tvProductDescription)


    fun render(customFieldValue: CustomFieldValue): View {
        // Throws NullPointerException if cname is null; surrounding whitespace is trimmed from the
        // heading.
        tvCustomFieldHeadName.text = customFieldValue.cname!!.trim()
        tvCustomFieldHeadName.setTextColor(
            ContextCompat.getColor(
                etCustomFieldValue.context,
                R.color.black
            )
        )
        etCustomFieldValue.isEnabled = false
        etCustomFieldValue.isClickable = false
        etCustomFieldValue.setTextColor(
            ContextCompat.getColor(
                etCustomFieldValue.context,
                R.color.heading_grey
            )
        )
        etCustomFieldValue.setBackgroundResource(R.color.transparent)
        // If finalValue is null, toString on the null safe-call result gives the text "null". The
        // trim removes only outer whitespace, so " Blue " shows as "Blue".
        etCustomFieldValue.setText(
            customFieldValue.finalValue?.get(
                0
            ).toString().trim()
        )
        return view
    }
}

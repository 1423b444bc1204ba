package com.eltabex.PrescriptionModule.layouts

import android.app.Activity
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.eltabex.PrescriptionModule.model.BodyKeys

/**
 * Row for a non-text template field, such as a link ("href"): like the text row, its name over an
 * input writing into the field's value, typed as an address; the activity sends it as a link.
 */
class CustomFieldTextViewPrescription(private val activity: Activity) {

    fun render(bodyKeys: BodyKeys?): View {
        val row = CustomFieldTextPrescription(activity).render(bodyKeys) as ViewGroup
        (row.getChildAt(1) as? EditText)?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
        return row
    }
}

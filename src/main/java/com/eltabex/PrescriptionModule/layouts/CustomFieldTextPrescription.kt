package com.eltabex.PrescriptionModule.layouts

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.eltabex.PrescriptionModule.model.BodyKeys

/**
 * Editable row for a "text" template field: the field's name over an input that writes each
 * change into the field's value.
 */
class CustomFieldTextPrescription(private val activity: Activity) {

    fun render(bodyKeys: BodyKeys?): View {
        val row = LinearLayout(activity)
        row.orientation = LinearLayout.VERTICAL
        if (bodyKeys == null) return row
        val title = TextView(activity)
        title.text = bodyKeys.key.replace("_", " ")
        val input = EditText(activity)
        input.hint = title.text
        input.setText(bodyKeys.value)
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                bodyKeys.value = s?.toString()
            }
        })
        row.addView(title)
        row.addView(input)
        return row
    }
}

package com.eltabex.PrescriptionModule.layouts

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.eltabex.PrescriptionModule.model.BodyKeys

/**
 * Read-only row for a non-text template field: its name over the value the template carries.
 */
class CustomFieldTextViewPrescription(private val activity: Activity) {

    fun render(bodyKeys: BodyKeys?): View {
        val row = LinearLayout(activity)
        row.orientation = LinearLayout.VERTICAL
        if (bodyKeys == null) return row
        val title = TextView(activity)
        title.text = bodyKeys.key.replace("_", " ")
        val value = TextView(activity)
        value.text = bodyKeys.value
        row.addView(title)
        row.addView(value)
        return row
    }
}

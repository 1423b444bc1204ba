// Stands in for Stripe's card entry view com.stripe.android.view.CardMultilineWidget
// (stripe-android 8.7.0), whose own needs the old Android support library (design 28), which no
// registry here serves: fields for the number, the expiry as MM/YY and the CVC, giving the card
// typed (Stripe's own Card, which checks it) or null while the expiry can't be read.
package com.stripe.android.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import com.stripe.android.model.Card

class CardMultilineWidget(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val number = field("Card number", InputType.TYPE_CLASS_NUMBER)
    private val expiry = field("MM/YY", InputType.TYPE_CLASS_DATETIME)
    private val cvc = field("CVC", InputType.TYPE_CLASS_NUMBER)

    init {
        orientation = VERTICAL
    }

    private fun field(hint: String, type: Int) = EditText(context).also {
        it.hint = hint
        it.inputType = type
        addView(it)
    }

    val card: Card?
        get() {
            val parts = expiry.text.toString().split("/")
            val month = parts[0].trim().toIntOrNull()
            val year = parts.getOrNull(1)?.trim()?.toIntOrNull()
            if (parts.size != 2 || month == null || year == null) return null
            return Card(number.text.toString().replace(" ", ""), month, year, cvc.text.toString())
        }
}

// Stands in for Stripe's client com.stripe.android.Stripe (stripe-android 8.7.0, whose classes
// besides this one and view.CardMultilineWidget stay in use): card tokens come from Stripe's
// servers, a billing service that is not rebuilt, so no token is made. Like a billing service that
// does not take the payment, every request is answered with an error, on the main thread as
// Stripe answers.
package com.stripe.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.stripe.android.model.Card

class Stripe(context: Context, publishableKey: String) {

    fun createToken(card: Card, callback: TokenCallback) {
        Handler(Looper.getMainLooper()).post { callback.onError(Exception("Card payments are not available")) }
    }
}

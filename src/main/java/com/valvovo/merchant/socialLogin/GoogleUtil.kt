/*
 * Can be built only through GoogleBuilder. It asks for the account's email on top of the default
 * sign-in, starts Google's sign-in activity from the given activity, and turns the returned Intent
 * into exactly one of three listener calls.
 */
package com.valvovo.merchant.socialLogin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException

/**
 * Google sign-in through Play services: login() opens Google's account picker under request code
 * [RC_SIGN_IN], and the host passes that result to onActivityResult, which tells the listener.
 */
class GoogleUtil private constructor(private val activity: Activity, private val listener: GoogleLoginListener) {

    interface GoogleLoginListener {
        fun onLogin(account: GoogleSignInAccount?)
        fun onCancel()
        fun onError()
    }

    class GoogleBuilder(private val activity: Activity, private val listener: GoogleLoginListener) {
        fun build(): GoogleUtil = GoogleUtil(activity, listener)
    }

    fun login() {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
        // The host must pass results for RC_SIGN_IN to onActivityResult; the request code is not
        // checked again here.
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).signInIntent, RC_SIGN_IN)
    }

    fun onActivityResult(data: Intent?) {
        try {
            // getResult throws ApiException when sign-in fails, so onLogin receives only accounts
            // from a successful sign-in.
            listener.onLogin(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java))
        } catch (e: ApiException) {
            // Cancelling maps to onCancel; every other status, network failures included, goes to
            // onError.
            if (e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) listener.onCancel() else listener.onError()
        }
    }

    companion object {
        /**
         * Hosts match this code when deciding which activity results belong to Google sign-in.
         */
        const val RC_SIGN_IN = 1001
    }
}

/*
 * Hands a screen a new CallbackManager on each loginViaFacebook call, and logs a warning in place
 * of a sign-in when doLogin runs.
 */
package com.valvovo.merchant.socialLogin

import android.util.Log
import androidx.fragment.app.Fragment
import com.facebook.CallbackManager

/**
 * Facebook sign-in for a screen that implements OnFacebookLoginListener. Facebook's login service
 * is not part of this build: the screen gets the CallbackManager to forward activity results to,
 * but doLogin has no service to sign in with, so the listener is never called.
 */
class FacebookLogin(private val listener: OnFacebookLoginListener) {

    /** The CallbackManager that [fragment]'s host forwards Facebook activity results to. */
    fun loginViaFacebook(fragment: Fragment): CallbackManager {
        return CallbackManager.Factory.create()
    }

    fun doLogin() {
        // The warning goes to the log under TAG, and the call returns without doing anything else.
        Log.w(TAG, "Facebook sign-in is not available in this build")
    }

    companion object {
        private const val TAG = "FacebookLogin"
    }
}

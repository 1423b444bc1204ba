/*
 * Receives a finished social sign-in together with the profile it yielded.
 */
package com.valvovo.merchant.socialLogin

interface OnFacebookLoginListener {
    /** A finished sign-in of the given type, with its profile. */
    fun onSocialLogin(type: Int, loginData: FacebookLoginData?)
}

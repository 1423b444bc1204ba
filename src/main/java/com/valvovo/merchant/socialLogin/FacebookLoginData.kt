/*
 * Holds the profile fields that one Facebook sign-in yields; only socialUserID starts non-null, as
 * an empty string.
 */
package com.valvovo.merchant.socialLogin

/**
 * The Facebook profile that a sign-in hands to the server login.
 */
class FacebookLoginData {
    var socialUserID: String = ""
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var picBig: String? = null

    override fun toString(): String = "FacebookLoginData(socialUserID=$socialUserID, email=$email)"
}

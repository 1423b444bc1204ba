/*
 * Persists the customer's chat identity in one Paper book. Each save writes one fixed key, and
 * each getter reads its key back, giving null until that key has been written.
 */
package com.eltabex.database

import com.eltabex.model.CaptureUserData
import com.eltabex.model.FuguPutUserDetailsResponse
import io.paperdb.Paper

/**
 * The customer side of the chat SDK's store: the customer the agent chats as and the details the
 * chat server registered for them.
 */
object UserCommonData {

    /**
     * All saves and reads share this book name, so changing it would leave earlier stored data out
     * of reach.
     */
    private fun book() = Paper.book("hippo_user_data")

    @JvmStatic
    fun saveUserUniqueKey(userUniqueKey: String) {
        book().write("user_unique_key", userUniqueKey)
    }

    @JvmStatic
    fun saveUserDetails(userDetails: FuguPutUserDetailsResponse) {
        book().write("user_details", userDetails)
    }

    @JvmStatic
    fun getUserDetails(): FuguPutUserDetailsResponse? = book().read("user_details")

    @JvmStatic
    fun getUserData(): CaptureUserData? = book().read("capture_user_data")
}

/*
 * Gson maps the reply's data object into Data. en_user_id uses its own name as the key, and userId
 * stays -1 when no user_id arrives.
 */
package com.eltabex.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of sending the customer's details: the customer as the chat server registered them.
 */
class FuguPutUserDetailsResponse {
    var data: Data? = null

    class Data {
        var en_user_id: String? = null

        @SerializedName("user_id")
        var userId: Long = -1

        @SerializedName("app_secret_key")
        var appSecretKey: String? = null

        @SerializedName("full_name")
        var fullName: String? = null
    }
}

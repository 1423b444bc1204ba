/*
 * Gson writes both private val fields directly through reflection. Only the message is exposed,
 * and statusCode has no getter.
 */
package com.eltabex.retrofit

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Reply of the chat calls that return only a status and a message.
 */
class CommonResponse {

    @SerializedName("statusCode")
    @Expose
    private val statusCode: Int = 0

    @SerializedName("message")
    @Expose
    private val message: String? = null

    fun getMessage(): String? {
        return message
    }
}

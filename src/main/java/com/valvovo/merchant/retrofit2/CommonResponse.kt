/*
 * Gson model for a status and message reply; only the message is readable outside, through
 * getMessage.
 */
package com.valvovo.merchant.retrofit2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CommonResponse {

    @SerializedName("status")
    @Expose
    private val status: String? = null

    @Expose
    @SerializedName("message")
    private val message: String? = null

    fun getMessage(): String? {
        return message
    }
}

package com.valvovo.merchant.retrofit2

import com.google.gson.annotations.SerializedName

class APIError(
    @SerializedName("statusCode") private var rawStatusCode: Int,
    @SerializedName("message") private val rawMessage: String?
) {
    /**
     * Outside the constructor, these keep their defaults unless Gson fills them by field name.
     */
    private val code: Int = 0
    private val data: Any? = null
    private val error: String? = null
    private val errorMessage: String? = null
    private val status: String? = null

    fun isEmptyObject(): Boolean {
        // True only when every field is still at its unset value.
        return rawStatusCode == 0 && code == 0 && rawMessage == null && error == null &&
                errorMessage == null && status == null && data == null
    }

    /**
     * Renames the Java getter so it does not clash with getStatusCode().
     */
    @get:JvmName("statusCode")
    val statusCode get() = getStatusCode()

    // Falls back to code, then to 900 when no status is known
    fun getStatusCode(): Int {
        if (rawStatusCode == 0) {
            if (code != 0) {
                return code
            }
            // Stores 900, so isEmptyObject() turns false after this runs; call it first.
            rawStatusCode = 900
        }
        return rawStatusCode
    }

    @get:JvmName("message")
    val message get() = getMessage()

    fun getMessage(): String {
        // First non-null wins: rawMessage null and error "Timeout" gives "Timeout".
        return rawMessage ?: error ?: errorMessage ?: "Something went wrong. Please try again later"
    }

    /** The message, as the screens that toast error.toString() show it. */
    override fun toString(): String = getMessage()
}

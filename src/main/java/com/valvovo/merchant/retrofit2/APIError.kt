package com.valvovo.merchant.retrofit2

/**
 * Fields other than statusCode and message are always null or 0 unless set reflectively, such as
 * by a JSON parser filling an error body.
 */
class APIError(private var statusCode: Int, private val message: String?) {
    private val code: Int = 0
    private val data: Any? = null
    private val error: String? = null
    private val errorMessage: String? = null
    private val status: String? = null

    fun isEmptyObject(): Boolean {
        return statusCode == 0 && code == 0 && message == null && error == null &&
                errorMessage == null && status == null && data == null
    }

    // Falls back to code, then to 900 when no status is known
    fun getStatusCode(): Int {
        if (statusCode == 0) {
            if (code != 0) {
                return code
            }
            // Stores 900 into statusCode, so later calls return 900 without rechecking code.
            statusCode = 900
        }
        return statusCode
    }

    fun getMessage(): String? {
        // Never returns null: the first non-null of message, error and errorMessage, else the
        // fixed fallback text.
        return message ?: error ?: errorMessage ?: "Something went wrong. Please try again later"
    }
}

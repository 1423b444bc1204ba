/*
 * Turns a failed Retrofit Response into an APIError, preferring the body's fields and falling back
 * on the HTTP status line.
 */
package com.eltabex.retrofit

import com.google.gson.Gson
import retrofit2.Response

object ErrorUtils {

    /**
     * Reads statusCode and message from a failed reply's JSON body. A missing status code is taken
     * from the HTTP status, and a body that is not such JSON gives the HTTP status and reason.
     */
    @JvmStatic
    fun parseError(response: Response<*>): APIError {
        val error = try {
            Gson().fromJson(response.errorBody()?.string(), APIError::class.java)
        } catch (e: Exception) {
            null
        } ?: return APIError(response.code(), response.message())
        // For example, HTTP 401 with the body {"message":"Bad token"} gives 401 and "Bad token",
        // while an empty or unparseable body gives 401 and the HTTP reason.
        return APIError(if (error.statusCode != 0) error.statusCode else response.code(), error.message)
    }
}

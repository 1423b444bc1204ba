/*
 * ErrorUtils builds these from failed replies, and Gson can also fill one directly. There is no
 * no-argument constructor, so Gson allocates the object without running one, and absent keys leave
 * statusCode at 0 and message null.
 */
package com.eltabex.retrofit;

import com.google.gson.annotations.SerializedName;

/**
 * A failed chat request: the server's status code and message, or 900 and a network message when
 * no reply came.
 */
public class APIError {

    @SerializedName("statusCode")
    private int statusCode;

    @SerializedName("message")
    private String message;

    public APIError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Never null: without a message the generic one is given.
     */
    public String getMessage() {
        return message != null ? message : "Something went wrong. Please try again later";
    }
}

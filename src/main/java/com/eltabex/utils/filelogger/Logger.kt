/*
 * Three one-line formatters over the SDK's Log wrapper under one fixed tag: requests and responses
 * at verbose level, failures at error level.
 */
package com.eltabex.utils.filelogger

import com.eltabex.utils.Log

/**
 * Traces each chat API call: the request body when it is sent, then the response or the failure,
 * every line tagged with the endpoint.
 */
object Logger {

    private const val TAG = "HippoApi"

    fun apiRequest(url: String?, body: String?) {
        Log.v(TAG, "request $url: $body")
    }

    fun apiResponse(url: String?, body: String?) {
        Log.v(TAG, "response $url: $body")
    }

    fun apiFailed(url: String?, message: String?) {
        Log.e(TAG, "failed $url: $message")
    }
}

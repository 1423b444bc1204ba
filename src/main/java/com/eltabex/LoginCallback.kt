package com.eltabex

/**
 * Outcome of the chat login started by HippoConfig.initHippoConfig.
 */
interface LoginCallback {
    fun success()
    fun failed()
    fun onError()
    fun hasData()
}

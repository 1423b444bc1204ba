package com.eltabex

/**
 * The host app's listener for group call sessions started through HippoConfig.startSession.
 */
interface OnGroupSessionListener {
    fun onStartSession(transactionId: String)
    fun onErrorInSession(message: String)
}

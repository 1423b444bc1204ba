/*
 * SessionHandler.startSession calls exactly one of these per request; errors carry only a message.
 */
package com.eltabex.callback

import com.eltabex.model.groupCall.GroupCallResponse

/**
 * Outcome of starting a group call session on the server.
 */
interface OnStartSessionListener {
    fun onStartListener(response: GroupCallResponse)
    fun onErrorListener(message: String)
}

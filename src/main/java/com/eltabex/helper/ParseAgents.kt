/*
 * Sorts the agent list in place on a new thread and then returns to the main thread, so callers
 * should not read the list until done runs.
 */
package com.eltabex.helper

import android.os.Handler
import android.os.Looper
import com.eltabex.callback.OnAgentParseCallback
import com.eltabex.model.GetAgentsResponse

/**
 * Puts a fetched agent list in alphabetical order of full name, ignoring case and with nameless
 * agents last, on a background thread; the callback gets it on the main thread.
 */
class ParseAgents(private val callback: OnAgentParseCallback) {

    fun execute(getAgentsResponse: GetAgentsResponse) {
        Thread {
            // For example, the names bob, null and Alice come out as Alice, bob, null.
            getAgentsResponse.data?.agents?.sortWith(
                compareBy(nullsLast(String.CASE_INSENSITIVE_ORDER)) { it.fullName })
            Handler(Looper.getMainLooper()).post { callback.done(getAgentsResponse) }
        }.start()
    }
}

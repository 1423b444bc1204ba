/*
 * Takes a channel id together with its unread count, one channel per call.
 */
package com.eltabex.callback

/**
 * Receives the unread count of each channel asked for through HippoConfig.getUnreadCountFor.
 */
interface AgentUnreadCountListener {
    fun unreadCountFor(channelId: String, count: Int)
}

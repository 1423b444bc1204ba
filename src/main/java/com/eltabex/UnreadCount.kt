package com.eltabex

/**
 * The host app's receiver of the agent's total unread count.
 */
interface UnreadCount {
    fun unreadCount(count: Int)
}

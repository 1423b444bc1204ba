/*
 * One method, receiving the agent's total unread count as a number.
 */
package com.eltabex.callback

/**
 * The SDK's own receiver of the agent's total unread count.
 */
interface UnreadListener {
    fun onTotalUnreadCount(count: Int)
}

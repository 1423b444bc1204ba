/*
 * Single-method callback that delivers one Int count to the implementer.
 */
package com.valvovo.merchant.listeners

interface OnUnreadCount {
    fun totalCount(count: Int)
}

/*
 * Single-method callback passing a name, a nullable Int id and a Boolean flag.
 */
package com.valvovo.merchant.listeners

interface OnMessageItemClickListener {
    fun onMessageClick(name: String, id: Int?, isShowBookingSummary: Boolean)
}

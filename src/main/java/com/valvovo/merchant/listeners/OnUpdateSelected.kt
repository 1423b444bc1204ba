/*
 * Declares two argument-free callbacks, updateApp and updateDiscarded, that every implementer must
 * provide.
 */
package com.valvovo.merchant.listeners

interface OnUpdateSelected {
    fun updateApp()
    fun updateDiscarded()
}

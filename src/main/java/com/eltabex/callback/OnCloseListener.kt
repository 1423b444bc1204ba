/*
 * A single callback without data, signalling that the live connection should be shut.
 */
package com.eltabex.callback

/**
 * Told when the live connection is to be closed.
 */
interface OnCloseListener {
    fun onClose()
}

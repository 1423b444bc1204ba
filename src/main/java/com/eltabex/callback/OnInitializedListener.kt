/*
 * A single callback without data, signalling that the live connection can now be opened.
 */
package com.eltabex.callback

/**
 * Told when the live connection may be opened.
 */
interface OnInitializedListener {
    fun onInitialized()
}

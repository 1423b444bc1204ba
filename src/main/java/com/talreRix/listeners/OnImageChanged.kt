/*
 * A single-method callback; the position text arrives already formatted.
 */
package com.talreRix.listeners

/**
 * Tells the host the text to show for the image now on screen, such as "2/5".
 */
interface OnImageChanged {
    fun imageChanged(text: String)
}

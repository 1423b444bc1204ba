/*
 * A single callback carrying only the position of the field whose text changed.
 */
package com.talreRix.listeners

interface OnCustomeFieldTextChangedListener {
    fun onCustomeFieldTextChanged(position: Int)
}

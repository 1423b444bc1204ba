/*
 * Callback with one argument-free method, onTextChange, carrying no data to the implementer.
 */
package com.valvovo.merchant.listeners

interface OnTextChangeListener{
    fun onTextChange();
}

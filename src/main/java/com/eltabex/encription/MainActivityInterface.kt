/*
 * Callback for Encrypt; setMessage receives the encryptor's output, not the plain message.
 */
package com.eltabex.encription

/**
 * Receives the text an Encrypt produced.
 */
interface MainActivityInterface {
    fun setMessage(message: String)
}

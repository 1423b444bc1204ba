/*
 * Runs the given encryptor on a message and key, then passes its output straight to the listener
 * without keeping it.
 */
package com.eltabex.encription

/**
 * Encrypts a text with the given encryptor and hands the result to the listener.
 */
class Encrypt(private val listener: MainActivityInterface, private val encryptor: JsEncryptorInterface) {

    fun encryptAndUpdate(message: String, key: String) {
        listener.setMessage(encryptor.encrypt(message, key))
    }
}

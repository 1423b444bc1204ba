/*
 * Declares a single-method encryptor, so Encrypt can take any implementation, and provides AES as
 * a ready-made one.
 */
package com.eltabex.encription

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts a text under a key shared with the chat server.
 */
fun interface JsEncryptorInterface {
    fun encrypt(message: String, key: String): String

    companion object {
        /**
         * AES-256 in CBC mode with PKCS5 padding, keyed by the SHA-256 of the key. A fresh random
         * 16-byte IV goes before the cipher text, and the whole is Base64 without line breaks.
         */
        @JvmField
        val AES = JsEncryptorInterface { message, key ->
            val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
            // Hashing turns a key of any length into the 32 bytes AES-256 needs. toByteArray uses
            // UTF-8, so the receiving side must hash the same bytes.
            val secret = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray()), "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, secret, IvParameterSpec(iv))
            // The receiver splits off the first 16 bytes as the IV. For example, a 5-byte message
            // pads to 16 bytes, so the decoded output is 32 bytes, or 44 Base64 characters.
            Base64.encodeToString(iv + cipher.doFinal(message.toByteArray()), Base64.NO_WRAP)
        }
    }
}

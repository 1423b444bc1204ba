package com.eltabex

import com.eltabex.encription.JsEncryptorInterface

/**
 * Holds, for the whole process, the encryptor the live connection encrypts its login with.
 */
class HippoActivityLifecycleCallback {
    companion object {
        @JvmField
        var mJsEncryptor: JsEncryptorInterface? = JsEncryptorInterface.AES
    }
}

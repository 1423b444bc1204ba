/*
 * Thin wrappers over android.util.Log that accept a nullable message.
 */
package com.valvovo.merchant.Utility

/**
 * The app's logging entry points; each writes to logcat under [tag].
 */
object Log {
    @JvmStatic
    fun e(tag: String, message: String?) {
        // Any?.toString turns a null message into the text null, so nothing null reaches
        // android.util.Log.
        android.util.Log.e(tag, message.toString())
    }

    @JvmStatic
    fun d(tag: String, message: String?) {
        android.util.Log.d(tag, message.toString())
    }

    @JvmStatic
    fun i(tag: String, message: String?) {
        android.util.Log.i(tag, message.toString())
    }
}

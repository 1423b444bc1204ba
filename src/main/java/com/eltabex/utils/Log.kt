/*
 * Three static wrappers, each forwarding tag and message to the matching android.util.Log level;
 * @JvmStatic lets Java callers write Log.e(tag, msg).
 */
package com.eltabex.utils

/**
 * The chat SDK's log calls, passed on to android.util.Log. A null message is logged as "null"
 * instead of throwing.
 */
object Log {

    @JvmStatic
    fun e(tag: String?, message: String?) {
        android.util.Log.e(tag, message.toString())
    }

    @JvmStatic
    fun v(tag: String?, message: String?) {
        android.util.Log.v(tag, message.toString())
    }

    @JvmStatic
    fun w(tag: String?, message: String?) {
        android.util.Log.w(tag, message.toString())
    }
}

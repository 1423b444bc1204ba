/*
 * A lazy singleton holding the application context taken from the first getInstance call; context
 * arguments on later calls are ignored.
 */
package com.eltabex.utils

import android.content.Context
import android.widget.Toast

/**
 * Shows short toasts through the application context, so a finishing activity is not kept alive.
 */
class ToastUtil private constructor(private val context: Context) {

    fun showToast(message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    companion object {
        private var instance: ToastUtil? = null

        @JvmStatic
        fun getInstance(context: Context): ToastUtil {
            // The application context lives as long as the process, so this static reference
            // outlives nothing it holds.
            if (instance == null) instance = ToastUtil(context.applicationContext)
            return instance!!
        }
    }
}

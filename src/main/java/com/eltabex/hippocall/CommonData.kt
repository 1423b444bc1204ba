/*
 * Returns the context's package name, that is, the app hosting the SDK.
 */
package com.eltabex.hippocall

import android.content.Context

object CommonData {

    @JvmStatic
    fun getPackageName(context: Context): String = context.packageName
}

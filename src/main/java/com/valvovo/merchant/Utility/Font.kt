/*
 * Each constant holds the asset paths of a regular and a medium face. All loads go through a
 * shared cache in the companion. The companion's getRegular and getMedium delegate to Font_3, so
 * callers need not name the constant.
 */
package com.valvovo.merchant.Utility

import android.content.Context
import android.graphics.Typeface

/**
 * Typefaces read from assets/font, each loaded once. Font_3 is the app's font; Font.getRegular and
 * Font.getMedium give its faces.
 */
enum class Font(private val regularPath: String, private val mediumPath: String) {
    Font_3("font/avenirnext_regular.ttf", "font/avenirnext_medium.ttf");

    fun getRegular(context: Context): Typeface = load(context, regularPath)

    fun getMedium(context: Context): Typeface = load(context, mediumPath)

    companion object {
        // Shared by every constant and keyed by asset path, so each file is read once per process
        // and later calls return the same Typeface.
        private val cache = HashMap<String, Typeface>()

        fun getRegular(context: Context): Typeface = Font_3.getRegular(context)

        fun getMedium(context: Context): Typeface = Font_3.getMedium(context)

        // Locking on the cache means concurrent first calls load a path only once; assets come
        // from the application context, so the cache never holds an activity.
        private fun load(context: Context, path: String): Typeface = synchronized(cache) {
            cache.getOrPut(path) { Typeface.createFromAsset(context.applicationContext.assets, path) }
        }
    }
}

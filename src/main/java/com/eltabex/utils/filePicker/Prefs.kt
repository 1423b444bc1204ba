/*
 * A thin wrapper over one private SharedPreferences file of strings; every write goes through
 * apply, which updates memory at once and reaches disk in the background.
 */
package com.eltabex.utils.filePicker

import android.content.Context
import android.content.SharedPreferences

/**
 * Preferences of the file upload queue, kept in their own file so removeAll clears nothing else.
 */
class Prefs private constructor(context: Context) {

    private val preferences: SharedPreferences =
            context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    fun save(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    fun removeAll() {
        preferences.edit().clear().apply()
    }

    companion object {
        private const val PREFS_NAME = "hippo_file_upload"

        /**
         * Builds a new wrapper on every call; the platform caches SharedPreferences per name, so
         * all wrappers still share the same data.
         */
        @JvmStatic
        fun with(context: Context): Prefs = Prefs(context)
    }
}

package com.valvovo.merchant.appdata

import android.content.Context

import com.valvovo.merchant.Utility.Prefs

object Config {
    var SetAppMode = AppMode.PANTHER
    val defaultAppMode: AppMode
        get() = SetAppMode

    /**
     * Reads only the in-memory SetAppMode; the mode saved in preferences under "app_mode" has no
     * effect here.
     */
    fun getServerUrl(context: Context): String {
        return defaultAppMode.serverUrl
    }

    // Stores the app mode name under the same key as setAppMode
    fun setServerUrl(context: Context, appModeName: String) {
        Prefs.with(context).save("app_mode", appModeName)
    }

    fun setAppMode(context: Context, appModeName: String) {
        Prefs.with(context).save("app_mode", appModeName)
    }

    private fun getAppMode(context: Context): AppMode {
        // valueOf throws IllegalArgumentException if the saved name is not exactly one of the
        // AppMode constant names.
        return AppMode.valueOf(getCurrentAppModeName(context))
    }

    fun getCurrentAppModeName(context: Context): String {
        // When nothing is saved, the current in-memory mode's name is returned, so the result
        // matches defaultAppMode until setAppMode stores a value.
        return Prefs.with(context).getString("app_mode", defaultAppMode.name)
    }

    fun getZohoServerUrl(context: Context): String {
        return ("https://relay.example:8000/")
    }

    /**
     * label names the mode for the build-type picker; PANTHER's serverUrl has no trailing slash while the
     * others end with one.
     */
    enum class AppMode(val serverUrl: String, val label: String) {
        PANTHER("https://admin.merchant-hub.example", "PANTHER"),
        THEME_TEST("https://themetester.merchant-hub.example/", "THEME_TEST"),
        STAGING_SERVER("https://staging.merchant-hub.example/", "Staging dad"),
        DEV_SERVER("https://devtest.merchant-hub.example/", "Dev_test");

    }
}

/*
 * Caches one localized Resources object built from a configuration with the locale overridden.
 * updateLanguage replaces it, and resources() builds it from the saved language on first use.
 */
package com.eltabex.langs

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import com.eltabex.HippoApplication
import com.eltabex.database.CommonData
import java.util.Locale

/**
 * Keeps the resources of the chat's language, which Restring reads its texts from.
 */
object LanguageManager {

    private var resources: Resources? = null

    /**
     * Switches the chat's texts to the language with this code.
     */
    fun updateLanguage(lang: String) {
        // Builds from the application, not a screen, so the cached resources outlive any activity.
        resources = localized(HippoApplication.getInstance(), lang)
    }

    /**
     * The chat's resources, first made from the saved language.
     */
    internal fun resources(context: Context): Resources =
        resources ?: localized(context.applicationContext, CommonData.getCurrentLanguage()).also { resources = it }

    /**
     * The context's own resources when no language is chosen.
     */
    private fun localized(context: Context, lang: String): Resources {
        if (lang.isEmpty()) return context.resources
        // The current configuration is copied so only the locale changes; lang "fr" keeps screen
        // size and density but picks French strings.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale(lang))
        return context.createConfigurationContext(configuration).resources
    }
}

package com.eltabex.langs

import android.content.Context
import androidx.annotation.StringRes
import com.eltabex.HippoApplication

/**
 * Texts of the chat screens in the chat's language (see LanguageManager).
 */
object Restring {

    /**
     * A null context, as from a detached fragment, reads through the application.
     */
    @JvmStatic
    fun getString(context: Context?, @StringRes id: Int): String =
        LanguageManager.resources(context ?: HippoApplication.getInstance()).getString(id)
}

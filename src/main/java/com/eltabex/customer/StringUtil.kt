/*
 * Splits only on single spaces, so runs of spaces keep their empty words and tabs stay inside a
 * word. Casing follows the device's default locale.
 */
package com.eltabex.customer

import java.util.Locale

object StringUtil {

    /**
     * Each word with its first letter upper case and the rest lower case: "jOHN doe" gives
     * "John Doe". Null gives "".
     */
    @JvmStatic
    fun toCamelCase(text: String?): String =
        text.orEmpty().split(" ").joinToString(" ") { word ->
            word.lowercase(Locale.getDefault()).replaceFirstChar { it.titlecase(Locale.getDefault()) }
        }
}

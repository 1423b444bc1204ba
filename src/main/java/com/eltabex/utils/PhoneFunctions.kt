/*
 * A stateless scan over a dial-code table that keeps the longest code the number starts with.
 */
package com.eltabex.utils

/**
 * Finds the country dial code a phone number starts with.
 */
class PhoneFunctions {

    /**
     * countryCodes entries are "dialCode,ISO" (R.array.CountryCodes); number has no leading "+".
     * The longest dial code that prefixes the number wins, e.g. "12425551234" gives "1242" rather
     * than "1". No match, or an empty number, gives "".
     */
    fun getCountry(countryCodes: Array<String>, number: String?): String {
        if (number.isNullOrEmpty()) return ""
        var best = ""
        for (entry in countryCodes) {
            val code = entry.substringBefore(',').trim()
            // Only a strictly longer code replaces best, so of two equal-length matches the
            // earlier entry wins; entries with nothing before the comma are skipped.
            if (code.isNotEmpty() && code.length > best.length && number.startsWith(code)) best = code
        }
        return best
    }
}

/*
 * getVisitorData builds a fresh list from the five UtmSources fields on every call and keeps
 * nothing between calls.
 */
package com.eltabex.model.user_details

import android.app.Activity
import com.eltabex.model.LoginResponse.BusinessProperty

/**
 * Turns a customer's campaign parameters into the rows of the visitor information list.
 */
class CreateVisitorData(activity: Activity?) {

    /**
     * One row per parameter that has a value, in the order source, medium, campaign, term,
     * content; "utm_source" is labelled "Utm source".
     */
    fun getVisitorData(businessProperty: BusinessProperty?, utmSources: UtmSources?): ArrayList<CustomAttributeList> {
        val rows = ArrayList<CustomAttributeList>()
        // A missing UtmSources gives an empty list rather than null.
        if (utmSources == null) return rows
        listOf(
            "utm_source" to utmSources.utm_source,
            "utm_medium" to utmSources.utm_medium,
            "utm_campaign" to utmSources.utm_campaign,
            "utm_term" to utmSources.utm_term,
            "utm_content" to utmSources.utm_content
        ).forEach { (key, value) ->
            if (!value.isNullOrBlank()) {
                // Underscores become spaces and the first letter is upper-cased, so "utm_campaign"
                // gives "Utm campaign". Null, empty and whitespace-only values were skipped just
                // above.
                rows.add(CustomAttributeList(key.replace("_", " ").replaceFirstChar { it.uppercase() }, value))
            }
        }
        return rows
    }
}

/*
 * The fields use the JSON keys as their names, and any that stays null or blank gives no visitor
 * row.
 */
package com.eltabex.model.user_details

/**
 * The campaign parameters the customer arrived with.
 */
class UtmSources {
    var utm_source: String? = null
    var utm_medium: String? = null
    var utm_campaign: String? = null
    var utm_term: String? = null
    var utm_content: String? = null
}

/*
 * Holds a country's name and code, plus a flag for list selection.
 */
package com.valvovo.merchant.Module.AppConfig.localModels

class Country {
    var name: String = ""
    var countryCode: String = ""
    var isSelected: Boolean = false
}

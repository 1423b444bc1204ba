/*
 * Holds a state's name and code, plus a flag for list selection.
 */
package com.valvovo.merchant.Module.AppConfig.localModels

class States {
    var name: String = ""
    var stateCode: String = ""
    var isSelected: Boolean = false
}

/*
 * Pairs a display name with an integer edit type and a selection flag.
 */
package com.valvovo.merchant.Module.AppConfig.localModels

class EditModel {

    var displayName: String = ""
    var editType: Int = 0
    var isSelected: Boolean = false
}

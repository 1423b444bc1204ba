/*
 * Holds a file type string and whether that type is selected.
 */
package com.valvovo.merchant.Module.AppConfig.localModels

class File {
    var type: String = ""
    var isSelected: Boolean = false
}

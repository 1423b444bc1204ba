/*
 * Plain holder pairing a type string with a selection flag.
 */
package com.valvovo.merchant.Module.AppConfig

class File {
    var type: String = ""

    var isSelected: Boolean = false
}

/*
 * Mutable data class for update prompt fields; lastShown and interval default to zero.
 */
package com.eltabex.helper

data class VersionUpdate(
    var version: Int,
    var lastVersion : Int,
    var isEnable : Boolean,
    var lastShown: Long = 0,
    var interval: Long = 0,
    var text: String,
    var link: String
)

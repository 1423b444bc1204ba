/*
 * Mutable data holder for a file's path, name and Long size.
 */
package com.eltabex.model

data class FilePath(
    var path: String,
    var name: String,
    var size: Long
)

/*
 * Mutable data holder pairing a numeric id and text with a selection flag.
 */
package com.eltabex.model

/**
 * Changing isSelected alters equals and hashCode, since the data class compares all three
 * properties.
 */
data class DateModel(
    var id: Int,
    var text: String,
    var isSelected: Boolean
)

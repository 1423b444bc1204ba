/*
 * Mutable, Serializable record of one selectable entry: id, name, selection and switch flags,
 * optional payload.
 */
package com.eltabex.dialogs

import java.io.Serializable

data class MultiSheetSelect(var id: Int, var name: String, var isSingleSelected: Boolean, var isSelected: Boolean, var isSwitch: Boolean, var obj: Any? = null) : Serializable

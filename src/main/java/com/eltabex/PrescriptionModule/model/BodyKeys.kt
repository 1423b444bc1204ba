package com.eltabex.PrescriptionModule.model

/**
 * One field of a prescription template: key names it, type is "text" for a typed-in value (other
 * types, such as "href", are shown as they are), value is what gets sent.
 */
data class BodyKeys(var key: String = "", var value: String? = null, var type: String? = null)

package com.eltabex.model.user_details

/**
 * One labelled value of the visitor information.
 */
data class CustomAttributeList(val key: String, val value: String)

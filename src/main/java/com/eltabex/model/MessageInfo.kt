/*
 * Immutable data holder for two string identifiers, user_id and muid.
 */
package com.eltabex.model

data class MessageInfo(
    val user_id: String,
    val muid: String
)

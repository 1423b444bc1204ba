/*
 * Data holder for user type, en_user_id and access token; only created_at can be reassigned.
 */
package com.eltabex.model

data class InfoModel(
    val user_type: Int,
    val en_user_id: String,
    val access_token: String,
    var created_at: String
)

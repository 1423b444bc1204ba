/*
 * Mutable holder tying an access token and channel id to a list of LoginResponse.Tag entries.
 */
package com.eltabex.model

import java.util.ArrayList

data class TagsToChannel(
    var access_token: String,
    var channel_id: Int,
    var tagIds: ArrayList<com.eltabex.model.LoginResponse.Tag>,
    var lang:String? = null
)

/*
 * Gson fills these fields. channelId and status read as 0, and label and createdAt as null, when
 * the reply omits them.
 */
package com.eltabex.model.user_details

import com.google.gson.annotations.SerializedName

/**
 * One step of a customer's journey to the channel: a conversation they had.
 */
class CJourney {
    @SerializedName("channel_id")
    var channelId: Int = 0

    @SerializedName("label")
    var label: String? = null

    @SerializedName("status")
    var status: Int = 0

    @SerializedName("created_at")
    var createdAt: String? = null
}

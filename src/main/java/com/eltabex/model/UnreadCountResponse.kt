/*
 * Gson fills this reply through the no-argument constructor, so the Kotlin defaults apply and
 * counts read as 0 when their keys are absent. statusCode, data and channels use their property
 * names as JSON keys.
 */
package com.eltabex.model

import com.google.gson.annotations.SerializedName

/**
 * The agent's unread messages: the total, and the count of each channel asked for.
 */
class UnreadCountResponse {
    var statusCode: Int = 0
    var data: Data? = null

    class Data {
        @SerializedName("total_unread_count")
        var totalUnreadCount: Int = 0

        var channels: List<ChannelCount>? = null
    }

    class ChannelCount {
        @SerializedName("channel_id")
        var channelId: String = ""

        @SerializedName("unread_count")
        var unreadCount: Int = 0
    }
}

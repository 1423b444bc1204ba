/*
 * Generic Gson envelopes for chat replies, where T comes from the call's declared type.
 * ChannelMessages reuses every Conversation field and adds the message list.
 */
package com.eltabex.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of the inbox and conversation calls: the status, the message and the payload.
 */
class ChatResponse<T> {
    /**
     * Stays 0 when the key is missing, which matches no ApiResponseFlags code.
     */
    @SerializedName("statusCode")
    var statusCode: Int = 0

    @SerializedName("message")
    var message: String? = null

    @SerializedName("data")
    var data: T? = null
}

/**
 * The agent's inbox.
 */
class ConversationList {
    @SerializedName("conversation_list")
    var conversationList: ArrayList<Conversation>? = null
}

/**
 * A conversation with its messages, oldest first.
 */
class ChannelMessages : Conversation() {
    @SerializedName("messages")
    var messages: ArrayList<Message>? = null
}

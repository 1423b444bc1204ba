/*
 * Gson takes the JSON keys from the SerializedName annotations, so the Kotlin names can change but
 * the annotated keys must not. Nullable fields start as null, userId starts at -1 and chatType at
 * 0.
 */
package com.eltabex.customer

import com.google.gson.annotations.SerializedName

/**
 * What the chat screen sends to create a conversation with a customer; userId -1 means none.
 */
class FuguCreateConversationParams {
    @SerializedName("app_secret_key")
    var appSecretKey: String? = null

    @SerializedName("channel_name")
    var channelName: String? = null

    @SerializedName("transaction_id")
    var transactionId: String? = null

    @SerializedName("label_id")
    var labelId: Long? = null

    @SerializedName("en_user_id")
    var enUserId: String? = null

    @SerializedName("user_id")
    var userId: Long = -1

    @SerializedName("chat_type")
    var chatType: Int = 0
}

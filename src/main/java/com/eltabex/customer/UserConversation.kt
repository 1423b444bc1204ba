/*
 * Gson fills each property from the JSON key named in its SerializedName. Keys absent from a reply
 * keep the defaults set here: null, false for openChat, -1 for userId and 0 for chatType.
 */
package com.eltabex.customer

import com.google.gson.annotations.SerializedName

/**
 * A conversation on the customer side, as the customer chat screen gets it.
 */
class UserConversation {
    @SerializedName("label_id")
    var labelId: Long? = null

    @SerializedName("label")
    var label: String? = null

    @SerializedName("open_chat")
    var openChat: Boolean = false

    @SerializedName("transaction_id")
    var transactionId: String? = null

    @SerializedName("user_name")
    var userName: String? = null

    @SerializedName("user_id")
    var userId: Long = -1

    @SerializedName("en_user_id")
    var enUserId: String? = null

    @SerializedName("chat_type")
    var chatType: Int = 0
}

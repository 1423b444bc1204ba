/*
 * Holds a notification payload decoded by Gson and passed as Serializable. Every field is nullable
 * and most are strings, so absent keys leave them null.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Notification : Serializable {
    @SerializedName("conversation_id")
    @Expose
    var conversationId: String? = null

    /**
     * meta is untyped, so Gson fills it with its generic map, list or primitive form, and readers
     * must check its runtime type.
     */
    @SerializedName("meta")
    @Expose
    var meta: Any? = null

    @SerializedName("notification_sender_id")
    @Expose
    var notificationSenderId: String? = null

    @SerializedName("notification_type")
    @Expose
    var notificationType: Int? = null
        /**
         * With a private setter, notificationType can be written only inside the class and by
         * Gson's reflection.
         */
        private set

    @SerializedName("notification_type_id")
    @Expose
    var notificationTypeId: String? = null

    @SerializedName("participation_id")
    @Expose
    var participationId: String? = null

    @SerializedName("sender_image")
    @Expose
    var senderImage: String? = null

    @SerializedName("sender_name")
    @Expose
    var senderName: String? = null

    @SerializedName("starting_page")
    @Expose
    var startingPage: String? = null

    @SerializedName("text_message")
    @Expose
    var textMessage: String? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("wasTapped")
    @Expose
    var wasTapped: String? = null

}

/*
 * Gson model of one notification row and its nested Meta; scalar fields are nullable, so an absent
 * key stays null, except isRead, which reads as false when absent.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One entry of the notification list; meta names what it is about (a booking, session or course).
 */
class NotificationData {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("is_read")
    @Expose
    var isRead: Boolean = false

    @SerializedName("notification_type")
    @Expose
    var notificationType: Int? = null

    @SerializedName("meta")
    @Expose
    var meta: Meta? = null

    /**
     * A nested (not inner) class, so Gson can build it without an outer instance; only the id that
     * matches the notification's subject is expected to be set.
     */
    class Meta {
        @SerializedName("session_id")
        @Expose
        var sessionId: Int? = null

        /**
         * Unlike sessionId and courseId, a missing transaction_id reads as 0 rather than null, so
         * a missing key cannot be told apart from 0.
         */
        @SerializedName("transaction_id")
        @Expose
        var transactionId: Int = 0

        @SerializedName("course_id")
        @Expose
        var courseId: Int? = null
    }
}

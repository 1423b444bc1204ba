/*
 * Maps a booking record from JSON with Gson, where each @SerializedName gives the key a property
 * is read from and written to. Every property has an initializer, so the class has a no-argument
 * constructor. Keys missing from the JSON therefore keep the defaults shown here, such as -1 or an
 * empty string. The nested ActivityTimeline and Fields types are Serializable so that the whole
 * object can go through Java serialization.
 */
package com.valvovo.merchant.Module.AppConfig.mybooking

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MybookingModel : Serializable {

    @SerializedName("transaction_id")
    @Expose
    var transactionId: Int? = null

    @SerializedName("listing_id")
    @Expose
    var listingId: Int? = null

    @SerializedName("listing_title")
    @Expose
    var listingTitle: String? = null

    @SerializedName("listing_image")
    @Expose
    var listingImage: String? = null

    @SerializedName("expert_name")
    @Expose
    var expertName: String? = null

    @SerializedName("author_email")
    @Expose
    val authorEmail: String? = null


    @SerializedName("specialization")
    @Expose
    val specialization: String? = null

    /**
     * This is a timeline of reschedule actions. Its element type must stay Serializable, or Java
     * serialization of this object fails once the list holds items.
     */
    @SerializedName("reschedule_activity")
    @Expose
    var rescheduleActivity: ArrayList<ActivityTimeline>? = null

    @SerializedName("last_reschedule_request_date")
    @Expose
    var rescheduleRequestDate: String? = null

    @SerializedName("last_reschedule_request_duration")
    @Expose
    var rescheduleRequestTime: String? = null

    @SerializedName("can_request_reschedule")
    @Expose
    var canRequestReschedule: Boolean? = null

    /**
     * One reschedule action with its time, both kept as raw strings from the JSON.
     */
    class ActivityTimeline : Serializable {
        @SerializedName("action")
        val action: String? = null

        @SerializedName("datetime")
        val datetime: String? = null
    }


    @SerializedName("start_time")
    @Expose
    var startTime: String? = null

    @SerializedName("end_time")
    @Expose
    var endTime: String? = null

    @SerializedName("cover_picture_url")
    @Expose
    var sessionImage: String? = null

    @SerializedName("buyer_name")
    @Expose
    var buyerName: String? = null


    @SerializedName("buyer_image")
    @Expose
    var buyerImage: String? = null

    @SerializedName("other_person_id")
    @Expose
    var otherPersonId: String? = null

    @SerializedName("session_name")
    @Expose
    val sessionName: String? = null

    @SerializedName("session_id")
    @Expose
    val sessionId: Int? = null

    @SerializedName("currency_symbol")
    @Expose
    var currencySymbol: String? = null

    /**
     * Reads 0 rather than null when the key is missing, since the property is non-null and starts
     * at 0.
     */
    @SerializedName("buffer_time")
    @Expose
    val bufferTime: Int = 0

    @SerializedName("booking_duration")
    @Expose
    var bookingDuration: Int? = null

    @SerializedName("currency")
    @Expose
    var currency: String? = null

    /**
     * This is nullable yet starts at 0.0, so a missing key reads as zero while an explicit JSON
     * null still sets null.
     */
    @SerializedName("transaction_price")
    @Expose
    var transactionPrice: Double? = 0.0

    @SerializedName("paid")
    @Expose
    var paid: Boolean? = null

    @SerializedName("channel_id")
    @Expose
    var channelId: String? = null

    /**
     * The type is inferred as Boolean from false, and it stays false when the key is absent.
     */
    @SerializedName("channel_id_present")
    @Expose
    var isChannelIdPresent = false

    @SerializedName("room_unique_id")
    @Expose
    val roomUniqueId: String? = null

    @SerializedName("tense")
    @Expose
    var tense: Int? = null

    @SerializedName("accept_required_reschedule")
    @Expose
    var acceptRequiredReschedule: Boolean? = null

    @SerializedName("first_joinees")
    @Expose
    val firstJoinees: List<String>? = null

    @SerializedName("room_created")
    @Expose
    val roomCreated: Boolean? = null

    @SerializedName("booking_type")
    @Expose
    val bookingType: Int = 0

    @SerializedName("is_free")
    @Expose
    var isFree: Boolean = false

    @SerializedName("is_demo_booking")
    @Expose
    var isDemoBooking: Boolean = false

    /**
     * Left at -1 when the key is missing, as is appointmentRoomType below.
     */
    @SerializedName("room_type")
    @Expose
    var roomType: Int = -1

    @SerializedName("appointment_room_type")
    @Expose
    var appointmentRoomType: Int = -1

    /**
     * These link fields default to an empty string, not null, when their keys are missing.
     */
    @SerializedName("zoom_link")
    @Expose
    var zoomLink: String = ""

    @SerializedName("daily_link")
    @Expose
    var dailyLink: String = ""

    @SerializedName("appointment_zoom_link")
    @Expose
    var appointmentZoomLink: String = ""


    @SerializedName("appointment_daily_link")
    @Expose
    var appointmentDailyLink: String = ""

    @SerializedName("appointment_hippo_link")
    @Expose
    var appointmentHippoLink: String = ""

    @SerializedName("appointment_meet_link")
    @Expose
    var appointmentMeetLink: String = ""

    /**
     * Stays -1 when the JSON carries no reschedule_appointment_id.
     */
    @SerializedName("reschedule_appointment_id")
    @Expose
    var rescheduleAppointmentId: Int = -1

    /**
     * Starts as an empty list, so callers can iterate over it even when the key is absent.
     */
    @SerializedName("transaction_checkout_fields")
    @Expose
    var transactionCheckoutFields: ArrayList<Fields> = arrayListOf()


    /**
     * One checkout field entry, Serializable for the same reason as ActivityTimeline.
     */
    class Fields : Serializable {

        @SerializedName("custom_field_id")
        @Expose
        var customFieldId: Int = 0

        @SerializedName("cname")
        @Expose
        var cname: String = ""

        @SerializedName("type")
        @Expose
        var type: String = ""

        // Kept as a String, with the type field travelling alongside it as a separate string.
        @SerializedName("final_value")
        @Expose
        var finalValue: String = ""

    }
}

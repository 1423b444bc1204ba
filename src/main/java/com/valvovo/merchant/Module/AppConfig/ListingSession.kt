/*
 * Gson-mapped, Serializable session that belongs to a listing. It carries pricing, capacity and
 * enrollment, timing, the parent listing's title and image, attendees and meeting links.
 * priceInDecimals is the only derived value, a display string for the price. Fields that have
 * non-null defaults keep those defaults when the JSON omits their keys.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class ListingSession : Serializable {
    @Expose
    @SerializedName("id")
    var id: Int? = null

    @Expose
    @SerializedName("listing_id")
    var listingId: Int? = null

    /**
     * The Kotlin name differs from the JSON key, so parentId holds the session_category_id value.
     */
    @Expose
    @SerializedName("session_category_id")
    var parentId: Int? = null

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("description")
    var description: String? = null

    @Expose
    @SerializedName("cover_picture_url")
    var coverPictureUrl: String? = null

    @Expose
    @SerializedName("price")
    var price: Double? = null

    /**
     * Unlike the earnings getters in HomeData, a null price gives "" here rather than "0.00".
     * Otherwise it uses the same US-symbol "0.00" pattern, so 15.5 gives "15.50".
     */
    val priceInDecimals: String
        get() {
            val otherSymbols = DecimalFormatSymbols(Locale.US)
            val df = DecimalFormat("0.00", otherSymbols)
            return price?.let { df.format(it).toString() } ?: ""
        }

    @Expose
    @SerializedName("currency_symbol")
    var currencySymbol: String? = null

    /**
     * Typed as Any, so Gson stores whatever JSON type arrives: a JSON number becomes a Double and
     * a JSON string becomes a String. Callers must check the type before they use it.
     */
    @Expose
    @SerializedName("max_attendees")
    var maxAttendees: Any? = null

    @Expose
    @SerializedName("current_enrolled")
    var currentEnrolled: Int? = null

    @Expose
    @SerializedName("room_created")
    var roomCreated: Boolean? = null

    @Expose
    @SerializedName("room_type")
    var roomType = 0

    @Expose
    @SerializedName("is_editable")
    var isEditable: Boolean? = null

    @Expose
    val attendees: List<Attendee>? = null

    @Expose
    @SerializedName("tense")
    var tense: Int? = null

    @Expose
    @SerializedName("available_from")
    var availableFrom: String? = null

    @Expose
    @SerializedName("start_time")
    var startTime: String? = null

    @Expose
    @SerializedName("end_time")
    var endTime: String? = null

    @Expose
    @SerializedName("listing_image")
    var listingImage: String? = null

    @Expose
    @SerializedName("listing_title")
    var listingTitle: String? = null


    @Expose
    @SerializedName("enrollment_time")
    val enrollmentTime = 0

    @Expose
    @SerializedName("buffer_time")
    val bufferTime = 0

    @Expose
    @SerializedName("enroll_before")
    var enrollBefore: Int? = null

    @Expose
    @SerializedName("room_unique_id")
    var roomUniqueId: String? = null

    @Expose
    @SerializedName("is_free")
    var isFree = false

    @Expose
    @SerializedName("slot_interval")
    val slotInterval = 0

    @Expose
    @SerializedName("channel_id")
    var channelId: String = ""

    /**
     * This defaults to 0, not null, so a missing key cannot be told apart from an explicit 0.
     */
    @Expose
    @SerializedName("category_id")
    var categoryId: Int? = 0

    @Expose
    @SerializedName("hippo_link")
    var hippoLink: String = ""

    @Expose
    @SerializedName("zoom_link")
    var zoomLink: String = ""

    @Expose
    @SerializedName("meet_link")
    var meetLink: String = ""

    @Expose
    @SerializedName("daily_link")
    var dailyLink: String = ""

    /**
     * A nested class, not an inner one, so each Attendee holds no reference to its ListingSession.
     */
    class Attendee : Serializable {
        @Expose
        @SerializedName("image_url")
        var imageUrl: String? = null

        @Expose
        @SerializedName("displayed_name")
        var displayedName: String? = null
    }

}

/*
 * Holds one listing as described by the server, mapped from JSON by Gson through the
 * @SerializedName keys, along with a few client-side fields that hold the user's current
 * selection. Each price getter formats its value with a two-decimal pattern and US symbols, so the
 * decimal separator is a period on any device locale. getALlHoursBetween builds hourly Slots for
 * the day stored in selectedSlotDate, and it uses getDisredFormatDate for the time part of each
 * slot. Set selectedSlotDate before asking for slots. Serializable lets the whole object,
 * including the selection fields, be passed as one value.
 */
package com.valvovo.merchant.Module.AppConfig.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.valvovo.merchant.Module.AppConfig.CustomPriceSlot
import com.valvovo.merchant.Module.AppConfig.DateTimeUnit
import com.valvovo.merchant.Module.AppConfig.localModels.Slots
import com.valvovo.merchant.Module.poduct.CustomFieldValue
import com.valvovo.merchant.Module.poduct.ListingBlockdate
import com.valvovo.merchant.Module.poduct.ListingWorkingTimeSlot
import com.valvovo.merchant.Module.poduct.Location
import com.valvovo.merchant.Module.poduct.Person
import com.valvovo.merchant.Utility.DateUtils
import java.io.Serializable
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale

/**
 * The class has no constructor parameters, so every property starts from its initializer, and the
 * JSON keys that are present replace those starting values.
 */
public class ProductDescription : Serializable {


    @SerializedName("bookings")
    @Expose
    val bookings: ArrayList<com.valvovo.merchant.Module.AppConfig.Booking>? = null

    @SerializedName("listing_shape_id")
    @Expose
    val listingShapeId: Int? = null

    @SerializedName("per_hour_ready")
    @Expose
    val perHourReady: Boolean? = false

    @SerializedName("unit_name")
    @Expose
    val unitName: String? = null

    @SerializedName("demo_duration")
    @Expose
    val demoDuration: Int = 0

    @SerializedName("author_email")
    @Expose
    val authorEmail: String? = null

    /**
     * This is mutable, unlike most of the server fields, so it can be changed after parsing.
     */
    @SerializedName("slot_interval")
    @Expose
    var slotInterval = 0

    @SerializedName("require_shipping_address")
    @Expose
    val requireShippingAddress: Boolean? = false

    @SerializedName("distance")
    @Expose
    var distance: Double? = null

    @SerializedName("specialization")
    @Expose
    val specialization: String? = null

    @SerializedName("transaction_process_id")
    @Expose
    var transactionProcessId: Int? = null

    @SerializedName("appointments_allowed")
    @Expose
    val appointmentsAllowed: Boolean = false

    @SerializedName("currency_symbol")
    @Expose
    var currencySymbol: String? = null

    /**
     * Declared as Any?, so Gson stores whatever JSON type arrives, such as a Double for a number
     * or a String for text, and callers must check the type before using it.
     */
    @SerializedName("quantity")
    @Expose
    val quantity: Any? = null

    /**
     * The JSON key is "state", but it is read here as the listing's admin approval state.
     */
    @SerializedName("state")
    @Expose
    val adminApprovalState: String? = null

    @SerializedName("is_featured")
    @Expose
    var isFeatured: Int? = null

    @SerializedName("security_deposit")
    @Expose
    val securityDeposit: Int? = 0

    @SerializedName("total_bookings")
    @Expose
    val totalBookings: Int = 0

    var checkPromovaue: Boolean = false

    @SerializedName("location")
    @Expose
    val location: Location? = null

    @SerializedName("enabled_demo")
    @Expose
    val enabledDemo: Boolean = false

    /**
     * The array elements are nullable, so a JSON array that contains nulls is kept as it arrives.
     */
    @SerializedName("non_avl_week_days")
    @Expose
    var nonAvlWeekDays: Array<Int?>? = null

    @SerializedName("parentcategory_id")
    @Expose
    var parentCategoryId: Int? = 0

    @SerializedName("author_id")
    @Expose
    val authorId: String? = null

    @SerializedName("payment_process")
    @Expose
    val paymentProcess: String? = null

    @SerializedName("youtube_links")
    @Expose
    val youtubeLinks: ArrayList<String>? = null

    @SerializedName("sessions_count")
    @Expose
    var sessionsCount: Int? = 0

    @SerializedName("currency")
    @Expose
    val currency: String? = null

    @SerializedName("unit_type")
    @Expose
    val unitType: String? = ""

    @SerializedName("allow_online_payments")
    @Expose
    val allowOnlinePayments: Boolean? = null

    @SerializedName("available_quantity")
    @Expose
    val availableQuantity: Int? = 0

    @SerializedName("stripe_in_use")
    @Expose
    val stripeInUse: Boolean? = false

    @SerializedName("sort_date")
    @Expose
    val sortDate: String? = null

    @SerializedName("inventory_enabled")
    @Expose
    var inventoryEnabled: Boolean? = false

    @SerializedName("pre_payment_enabled")
    @Expose
    val prePaymentEnabled: Boolean = false

    @SerializedName("pickup_enabled")
    @Expose
    val pickupEnabled: Boolean? = false

    @SerializedName("origin")
    @Expose
    val origin: String? = null

    /**
     * Videos below use the same ListingImage type. Both lists start empty rather than null when
     * their key is missing.
     */
    @SerializedName("listing_images")
    @Expose
    val listingImages: List<ListingImage> = ArrayList()
    @SerializedName("listing_videos")
    @Expose
    val listingVideos: List<ListingImage> = ArrayList()


    /**
     * This value is in cents. getMinmumPrice divides it by 100 to turn it into a price.
     */
    @SerializedName("minimum_price_cents")
    @Expose
    val minimupPriceCents: Double? = 0.0


    /**
     * This list comes from a different key than listingBlockdatesOnly, which is read from
     * "listing_blockdates".
     */
    @SerializedName("listing_block_and_booked_dates")
    @Expose
    val listingBlockdates: ArrayList<ListingBlockdate>? = null


    @SerializedName("destination")
    @Expose
    val destination: Any? = null

    @SerializedName("valid_until")
    @Expose
    val validUntil: Any? = null

    @SerializedName("listing_datetime_prices")
    @Expose
    val listingDatetimePices: ArrayList<DateTimeUnit>? = null

    @SerializedName("escrow_in_use")
    @Expose
    val escrowInUse: Boolean? = false

    @SerializedName("category_id")
    @Expose
    val categoryId: Int? = null

    @SerializedName("has_promos")
    @Expose
    var hasPromos: Boolean? = null

    @SerializedName("listing_blockdates")
    @Expose
    val listingBlockdatesOnly: ArrayList<ListingBlockdate>? = null

    @SerializedName("paypal_in_use")
    @Expose
    val paypalInUse: Boolean? = false

    @SerializedName("listing_working_time_slots")
    @Expose
    val listingWorkingTimeSlots: ArrayList<ListingWorkingTimeSlot>? = null

    @SerializedName("razorpay_in_use")
    @Expose
    val razorpayInUse: Boolean? = false

    /**
     * priceInDecimals formats this value for display.
     */
    @SerializedName("price_float")
    @Expose
    val priceFloat: Double? = 0.0

    @SerializedName("language")
    @Expose
    val language: Any? = null

    @SerializedName("person")
    @Expose
    val person: Person? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("sessions_allowed")
    @Expose
    val sessionsAllowed: Boolean = false

    @SerializedName("share_type_id")
    @Expose
    val shareTypeId: Any? = null

    @SerializedName("is_favorite")
    @Expose
    var isFavorite: Boolean? = null

    @SerializedName("times_viewed")
    @Expose
    val timesViewed: Int? = null

    @SerializedName("description")
    @Expose
    val description: String? = null

    @SerializedName("subcategory_id")
    @Expose
    val subcategoryId: Int? = null

    @SerializedName("price_enabled")
    @Expose
    val priceEnabled: Boolean? = null

    @SerializedName("review_count")
    @Expose
    var reviewCount: Int? = 0

    @SerializedName("quantity_selector")
    @Expose
    val quantitySelector: String? = null

    @SerializedName("shipping_price_additional_cents")
    @Expose
    val shippingPriceAdditionalCents: Double? = null

    @SerializedName("community_id")
    @Expose
    val communityId: Int? = null

    @SerializedName("open")
    @Expose
    val open: Boolean? = false

    @SerializedName("list_avg_rating")
    @Expose
    var listAvgRating: Float? = null

    @SerializedName("listing_id")
    @Expose
    var listingId: Int? = null

    /**
     * This is a whole number of cents. priceCentsAsDouble converts it without dividing.
     */
    @SerializedName("price_cents")
    @Expose
    val priceCents: Int? = null

    @SerializedName("is_expert_review")
    @Expose
    var isExpertReview: Boolean = false

    @SerializedName("action_button")
    @Expose
    val actionButton: String? = null

    @SerializedName("comments")
    @Expose
    val comments: ArrayList<Comment>? = null

    @SerializedName("custom_field_values")
    @Expose
    val customFieldValues: List<CustomFieldValue>? = null

    @SerializedName("listing_review")
    @Expose
    val listingReview: List<Any>? = null

    /**
     * This is a String, unlike shippingPriceAdditionalCents, and it starts as "0.0" when the key
     * is missing.
     */
    @SerializedName("shipping_price_cents")
    @Expose
    val shippingPriceCents: String? = "0.0"

    /**
     * customPriceInDecimals formats this value for display.
     */
    @SerializedName("custom_price")
    @Expose
    var customPrice: Double? = 0.0

    @SerializedName("datetime_combination_pricing_unit")
    @Expose
    var datetimeCombinationUnit: String? = null

    @SerializedName("custom_slot_pricing_enabled")
    @Expose
    var customSlotPricingEnabled: Boolean = false

    /**
     * It starts as an empty list, so callers can iterate over it without a null check when the key
     * is missing.
     */
    @SerializedName("custom_slot_pricing")
    @Expose
    val customSlotPricing= ArrayList<CustomPriceSlot>()

    private var availDate: ArrayList<Int>? = null

    /**
     * These underscore fields hold client-side selection state and start as empty strings, not
     * null.
     */
    var _startdate = ""
    var _enddate = ""
    var _promocode = ""
    var _quantityUnit = ""
    /**
     * Must hold a timestamp in the form yyyy-MM-dd'T'HH:mm:ss.SSS'Z' before getALlHoursBetween
     * runs. If it is null, the !! in that method throws a NullPointerException.
     */
    var selectedSlotDate: String? = null


    /**
     * A null customPrice is shown as "0.00". With the pattern "0.00" there is no grouping
     * separator, so 1234.5 becomes "1234.50".
     */
    val customPriceInDecimals: String get() {
        val otherSymbols = DecimalFormatSymbols(Locale.US)
        val df = DecimalFormat("0.00", otherSymbols)
        return df.format(this.customPrice ?: 0.0).toString()
    }

    /**
     * Works the same way as customPriceInDecimals, but reads priceFloat: 9.999 rounds to "10.00",
     * and null gives "0.00".
     */
    val priceInDecimals: String get() {
        val otherSymbols = DecimalFormatSymbols(Locale.US)
        val df = DecimalFormat("0.00", otherSymbols)
        return df.format(this.priceFloat ?: 0.0).toString()
    }

    /**
     * The Int is formatted as "0.00" and then parsed back, so the result is the cent count itself.
     * For example, 1999 gives "1999.00" and then 1999.0. A null priceCents gives 0.0.
     */
    val priceCentsAsDouble: Double
        get() {
            if (priceCents != null) {
                val otherSymbols = DecimalFormatSymbols(Locale.US)
                val df = DecimalFormat("0.00", otherSymbols)
                val format = df.format(priceCents)
                return java.lang.Double.parseDouble(format)
            } else {
                return 0.0
            }
        }

    // Start slots run from fromHour up to toHour - 1; end slots run from fromHour + 1 through toHour.
    fun getALlHoursBetween(isStart: kotlin.Boolean, fromHour: Int, toHour: Int): ArrayList<Slots> {
        var start = fromHour
        val datesBetween = ArrayList<String>()
        val list = ArrayList<com.valvovo.merchant.Module.AppConfig.localModels.Slots>()
        // End-slot branch. With fromHour 9 and toHour 12, it yields hours 10, 11 and 12, and each
        // one gets endHour 12. If fromHour is not less than toHour, the range is empty and the
        // list is empty.
        if (!isStart){
            start += 1
            // The loop variable hides the outer start. The break only fires on the final value,
            // toHour, so the range alone decides which hours are produced.
            for(start in start..toHour){
                val dates: String = getDisredFormatDate(start)
                // Only the calendar date is kept from selectedSlotDate, and "T" plus the hour
                // suffix is added to it. For hour 10 the slot date is the selected date followed
                // by "T10:00:00.000Z".
                val formattedDate = DateUtils.getFormattedDate(selectedSlotDate!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","yyyy-MM-dd")
                datesBetween.add(formattedDate + "T" +dates)
                val slots = Slots()
                slots.date = formattedDate + "T" +dates
                slots.hour = start
                slots.endHour = toHour
                list.add(slots)
                if (start==toHour){
                    break
                }else{
                    continue
                }
            }
        }else{
            // Start-slot branch. With fromHour 9 and toHour 12, it yields hours 9, 10 and 11. If
            // fromHour is toHour or more, no slots are produced.
            if (start <= toHour - 1) {
                for(start in start..toHour - 1){
                    val dates: String = getDisredFormatDate(start)
                    val formattedDate = DateUtils.getFormattedDate(selectedSlotDate!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","yyyy-MM-dd")
                    datesBetween.add(formattedDate + "T" +dates)
                    val slots = Slots()
                    slots.date = formattedDate + "T" +dates
                    slots.hour = start
                    // Start slots record toHour + 1 as their end hour, which is 13 in the example
                    // above. End slots record toHour itself.
                    slots.endHour = toHour+1
                    list.add(slots)
                    if (start==toHour){
                        break
                    }else{
                        continue
                    }
                }
            }
        }
        return list
    }

    /**
     * Pads single-digit hours to two digits, e.g. 7 gives "07:00:00.000Z" and 14 gives
     * "14:00:00.000Z"; this suffix is appended after "T" to the slot date built in
     * getALlHoursBetween.
     */
    fun getDisredFormatDate(hour: Int): String {
        // The hour is compared as a string, so only 0 through 9 get a padded branch. Values of 10
        // and above, and any negative value such as -1, reach the else branch unpadded, for
        // example "-1:00:00.000Z".
        return if (hour.toString()== "0") {
            "00:00" + ":00.000Z"
        } else if (hour.toString().equals("1")) {
            "01:00" + ":00.000Z"
        } else if (hour.toString().equals("2")) {
            "02:00" + ":00.000Z"
        } else if (hour.toString().equals("3")) {
            "03:00" + ":00.000Z"
        } else if (hour.toString().equals("4")) {
            "04:00" + ":00.000Z"
        } else if (hour.toString().equals("5")) {
            "05:00" + ":00.000Z"
        } else if (hour.toString().equals("6")) {
            "06:00" + ":00.000Z"
        } else if (hour.toString().equals("7")) {
            "07:00" + ":00.000Z"
        } else if (hour.toString().equals("8")) {
            "08:00" + ":00.000Z"
        } else if (hour.toString().equals("9")) {
            "09:00" + ":00.000Z"
        }else{
            "$hour:00" + ":00.000Z"
        }
    }

    /**
     * Converts the minimum price from cents to a unit amount. For example, 2550.0 becomes 25.5.
     */
    fun getMinmumPrice(): Double {
        try {
            if (minimupPriceCents!=null){
                val priceCentsDouble: Double = minimupPriceCents / 100
                val otherSymbols = DecimalFormatSymbols(Locale.US)
                val df = DecimalFormat("0.00", otherSymbols)
                val nf = NumberFormat.getInstance(Locale.US)
                // The quotient is turned into text with Double.toString and then parsed back with
                // a US NumberFormat. For 25.5 this gives "25.5" and then 25.5.
                return nf.parse(priceCentsDouble.toString()).toDouble()
            }
        }catch (e: Exception){

        }

        // Returned when minimupPriceCents is null or when the parse throws, because the catch
        // block above swallows the exception.
        return 0.0
    }
}

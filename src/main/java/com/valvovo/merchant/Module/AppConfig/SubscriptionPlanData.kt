/*
 * Gson model of the current plan with its benefit lines; duration and daysLeft are nullable Ints,
 * while price arrives as text and is kept as text.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The expert's current subscription plan; id is null when there is none.
 */
class SubscriptionPlanData {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("price")
    @Expose
    var price: String? = null

    @SerializedName("duration")
    @Expose
    var duration: Int? = null

    /**
     * Defaults to an empty string, so a plan without an image key still has non-null text here.
     */
    @SerializedName("image")
    @Expose
    var image: String = ""

    @SerializedName("days_left")
    @Expose
    var daysLeft: Int? = null

    @SerializedName("current_status")
    @Expose
    var currentStatus: String? = null

    @SerializedName("expiry_datetime")
    @Expose
    var expiryDatetime: String? = null

    /**
     * Starts as an empty list, so a plan with no benefits key iterates nothing instead of failing
     * on null; each Benefit holds one line of text.
     */
    @SerializedName("benefits")
    @Expose
    var benefits: ArrayList<Benefit> = ArrayList()

    class Benefit {
        @SerializedName("benefit")
        @Expose
        var benefit: String? = null
    }
}

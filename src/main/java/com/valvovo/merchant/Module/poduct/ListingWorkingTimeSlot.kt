/*
 * Describes one weekday's working slot read from JSON, with text and numeric bounds, and converts
 * the day name to a Sunday-first index.
 */
package com.valvovo.merchant.Module.poduct

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ListingWorkingTimeSlot : Serializable {


    @SerializedName("id")
    @Expose
    val id: Int? = null

    @SerializedName("week_day")
    @Expose
    val weekDay: String? = null

    @SerializedName("from")
    @Expose
    val from: String = ""

    @SerializedName("till")
    @Expose
    private val till: String = ""

    @SerializedName("num_from")
    @Expose
    val numFrom: Int? = 0

    /**
     * Copies numFrom at construction, while it is still 0, so it stays 0 unless num_till itself is
     * present.
     */
    @SerializedName("num_till")
    @Expose
    val numTill: Int? = numFrom

    /**
     * Matching is case-sensitive, so "wed" gives 3, while "Wed", null or unknown text gives 0, the
     * same as "sun".
     */
    fun getWeekDays(): Int {
        return when (weekDay) {
            "sun" -> 0
            "mon" -> 1
            "tue" -> 2
            "wed" -> 3
            "thu" -> 4
            "fri" -> 5
            "sat" -> 6
            else -> 0
        }
    }


}

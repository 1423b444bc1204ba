/*
 * Gson-mapped dashboard statistics: counts of bookings and chats, earnings totals, per-day earning
 * and chat series, and the currency to show them in. The two earnings getters format the nullable
 * Double totals for display, and a missing total shows as "0.00".
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class HomeData {

    @Expose
    @SerializedName("total_bookings")
    var totalBookings: Int? = null

    @Expose
    @SerializedName("total_earnings")
    var totalEarnings: Double? = null

    /**
     * The pattern "0.00" has no grouping, and US symbols keep the dot as the decimal separator
     * whatever the device locale is. For example, 1234.5 gives "1234.50", and a null total gives
     * "0.00".
     */
    fun getFormattedTotalEarnings(): String? {
        val otherSymbols = DecimalFormatSymbols(Locale.US)
        val df = DecimalFormat("0.00", otherSymbols)
        return df.format(totalEarnings ?: 0.0).toString()
    }

    @Expose
    @SerializedName("this_month_earnings")
    var thisMonthEarnings: Double? = null

    /**
     * Same two-decimal, dot-separated formatting as getFormattedTotalEarnings, recomputed on every read.
     */
    val formattedThisMonthEarnings: String
        get() {
            val otherSymbols = DecimalFormatSymbols(Locale.US)
            val df = DecimalFormat("0.00", otherSymbols)
            return df.format(thisMonthEarnings ?: 0.0).toString()
        }

    @Expose
    @SerializedName("total_chats")
    var totalChats: Int? = null

    @Expose
    @SerializedName("active_chats")
    var activeChats: Int? = null

    @Expose
    @SerializedName("unread_chats")
    var unreadChats: Int? = null

    /**
     * Each DayWiseEarnings entry pairs a date string with a whole-number total, while the overall
     * totals above are Doubles.
     */
    @Expose
    @SerializedName("day_wise_earnings")
    var dayWiseEarning: ArrayList<DayWiseEarnings>? = null

    @Expose
    @SerializedName("day_wise_chats")
    var dayWiseChats: ArrayList<DayWiseChat>? = null

    /**
     * These fields start as "" when the JSON omits them, but an explicit JSON null still sets them
     * to null.
     */
    @Expose
    @SerializedName("currency")
    var currency: String? = ""

    @Expose
    @SerializedName("currency_symbol")
    var currencySymbol: String? = ""

    inner class DayWiseEarnings {
        @Expose
        @SerializedName("total_earning")
        var totalEarning: Int? = null

        @Expose
        @SerializedName("date")
        var date: String? = null
    }

    inner class DayWiseChat {
        @Expose
        @SerializedName("total_chats")
        var totalChats: Int? = null

        @Expose
        @SerializedName("date")
        var date: String? = null
    }

}

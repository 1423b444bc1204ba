/*
 * Converts date strings between the device zone and UTC by parsing with one SimpleDateFormat and
 * printing with another set to the other zone. A fresh formatter is built for every call, so none
 * is ever shared between calls or threads, which SimpleDateFormat does not support. Parse failures
 * are caught and the input is echoed back, or "" in getTimeToDisplay, so malformed dates never
 * throw to callers.
 */
package com.eltabex.utils

import android.content.Context
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Date conversions for the chat SDK. Server times are UTC strings in SERVER_FORMAT, for example
 * "2020-03-02T01:00:00.000Z".
 */
class DateUtils private constructor() {

    /**
     * Reads a local time in SERVER_FORMAT and writes the same instant in UTC. An unreadable date
     * is returned unchanged.
     */
    fun convertToUTC(localDate: String): String {
        return try {
            // The 'Z' in SERVER_FORMAT is a quoted literal, not a zone, so the zone comes only
            // from the formatter, here the device's. The !! holds because parse(String) throws
            // instead of returning null.
            val date = format(SERVER_FORMAT, TimeZone.getDefault()).parse(localDate)!!
            // E.g. "2020-03-02T06:00:00.000Z" read in UTC+5 prints "2020-03-02T01:00:00.000Z".
            format(SERVER_FORMAT, UTC).format(date)
        } catch (e: ParseException) {
            localDate
        }
    }

    /**
     * Reads a UTC date in inputFormat and writes it in the device's zone in outputFormat, e.g.
     * "2020-03-02T01:00:00.000Z" with output "yyyy-MM-dd" gives "2020-03-02" in UTC+5. An
     * unreadable or null date is returned as it came ("" for null).
     */
    fun convertToLocal(utcDate: String?, inputFormat: String, outputFormat: String): String {
        if (utcDate == null) return ""
        return try {
            // Only the leading part of the string must match, and the formatter is lenient by
            // default, so out-of-range fields roll over instead of failing.
            val date = format(inputFormat, UTC).parse(utcDate)!!
            format(outputFormat, TimeZone.getDefault()).format(date)
        } catch (e: ParseException) {
            utcDate
        }
    }

    companion object {
        const val SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        private val UTC: TimeZone = TimeZone.getTimeZone("UTC")
        private val instance = DateUtils()

        @JvmStatic
        fun getInstance(): DateUtils = instance

        private fun format(pattern: String, zone: TimeZone): SimpleDateFormat {
            // Locale.ENGLISH keeps digits and month names fixed whatever the device language, so
            // server strings parse the same everywhere.
            val format = SimpleDateFormat(pattern, Locale.ENGLISH)
            format.timeZone = zone
            return format
        }

        /**
         * The date in the device's zone, in SERVER_FORMAT; convertToUTC turns it into server time.
         */
        @JvmStatic
        fun getFormattedDate(date: Date): String = format(SERVER_FORMAT, TimeZone.getDefault()).format(date)

        /**
         * A UTC server date as the platform's relative wording, e.g. "5 minutes ago" or
         * "Yesterday, 10:30 AM". A null or unreadable date gives "".
         */
        @JvmStatic
        fun getTimeToDisplay(context: Context?, utcDate: String?): String {
            if (context == null || utcDate.isNullOrEmpty()) return ""
            return try {
                // Epoch milliseconds; the relative wording below is then worded in the device's
                // zone.
                val time = format(SERVER_FORMAT, UTC).parse(utcDate)!!.time
                // Differences are resolved no finer than a minute, and once more than a week has
                // passed the platform prints an absolute date with time instead of a relative
                // phrase.
                android.text.format.DateUtils.getRelativeDateTimeString(context, time,
                        android.text.format.DateUtils.MINUTE_IN_MILLIS,
                        android.text.format.DateUtils.WEEK_IN_MILLIS, 0).toString()
            } catch (e: ParseException) {
                ""
            }
        }
    }
}

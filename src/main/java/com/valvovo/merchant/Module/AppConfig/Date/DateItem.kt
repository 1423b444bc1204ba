/*
 * Represents a calendar day as a day, a zero-based month and a year, which can be set only through
 * create. The three-argument create also caches English day and month names and a yyyy-MM-dd
 * string. The getters rebuild a Calendar from the fields each time they format a date.
 */
package com.valvovo.merchant.Module.AppConfig.Date

import com.valvovo.merchant.Utility.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

class DateItem {
    var day: Int = 0
        private set
    var month: Int = 0
        private set
    var year: Int = 0
        private set
    private var dayName = ""
    private var monthName = ""
    var fullDate=""


    /**
     * A fresh Calendar keeps the current time of day, and !! throws if DateUtils.getInstance
     * returns null.
     */
    val selectedDate: String
        get() {
            val c = Calendar.getInstance()
            c.set(year, month, day)
            val df = DateUtils.getInstance()
            return df?.getFormattedDate(c.time, "yyyy-MM-dd")!!
        }

    fun getSelectedDate(dateFormat: String): String {
        val c = Calendar.getInstance()
        c.set(year, month, day)
        val df = DateUtils.getInstance()
        return df?.getFormattedDate(c.time, dateFormat)!!
    }

    /**
     * Calendar is lenient by default, so day + 1 rolls over: 31 December 2024 (month 11) becomes
     * 2025-01-01.
     */
    fun getSlectedPlusOneDate(dateFormat: String): String {
        val c = Calendar.getInstance()
        c.set(year, month, day + 1)
        val df = DateUtils.getInstance()
        return df?.getFormattedDate(c.time,dateFormat)!!
    }

    /**
     * Maps the cached English name to 0 for Sunday through 6 for Saturday; items from create(day)
     * keep an empty name and yield -1.
     */
    val daysForSlot: Int
        get() {
            when (dayName) {
                "Monday" -> return 1
                "Tuesday" -> return 2
                "Wednesday" -> return 3
                "Thursday" -> return 4
                "Friday" -> return 5
                "Saturday" -> return 6
                "Sunday" -> return 0
            }
            return -1
        }


    companion object {
        /**
         * Only day is set; month and year stay 0 and both names stay empty.
         */
        fun create(day: Int): DateItem {
            val d = DateItem()
            d.day = day
            return d
        }

        /**
         * month is zero-based, so create(5, 0, 2024) is 5 January. The day and month names are
         * in English.
         */
        fun create(day: Int, month: Int, year: Int): DateItem {

            val d = DateItem()
            d.day = day
            d.month = month
            d.year = year
            val sdf = SimpleDateFormat("EEEE MMMM", Locale.ENGLISH)
            val date = GregorianCalendar(year, month, day).time
            // For example, 5 January 2024 formats as "Friday January", so arr[0] is the day name
            // and arr[1] the month name.
            val arr = sdf.format(date).split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            d.dayName = arr[0]
            d.monthName = arr[1]
            val sdf2 = SimpleDateFormat("yyyy-MM-dd")
            val fullDate=sdf2.format(date)
            d.fullDate=fullDate
            return d
        }


    }


}

/*
 * Formats, parses and converts date strings and Date values with SimpleDateFormat, and answers
 * calendar questions such as days in a month, weekday abbreviations and runs of consecutive days.
 * Nearly all helpers live in the companion object; the class's own two methods are reached through
 * the shared instance that getInstance creates on first use. Each call builds its own
 * SimpleDateFormat objects, so no formatter is shared between calls. The weekday helpers chain
 * through getFormattedDate: they reformat the input, parse that text again as "MMM dd, yyyy", and
 * read DAY_OF_WEEK from the result.
 */
package com.valvovo.merchant.Utility

import android.util.Log
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class DateUtils{

    /**
     * The English locale keeps month names and the AM/PM marker the same whatever the device
     * language is.
     */
    fun getFormattedDate(date: Date, format: String): String {
        return SimpleDateFormat(format, Locale.ENGLISH).format(date)
    }

    @Throws(ParseException::class)
    fun getFormattedDateUTC(dateTobeFormated: String, currentFormat: String, desiredDateFormat: String): String {
        val sdf = SimpleDateFormat(currentFormat, Locale.ENGLISH)
        val targetdf = SimpleDateFormat(desiredDateFormat, Locale.ENGLISH)

        return targetdf.format(sdf.parse(dateTobeFormated))
    }

    companion object {
        /**
         * Used only as the day-of-month in getDaysCount. Any valid day would give the same answer,
         * because getActualMaximum looks at the whole month.
         */
        private var DEFAULT_DATE = 1
        /**
         * hh is the 12-hour clock and aa is the AM/PM marker, so 14:05 renders as "02:05 PM".
         */
        val DEFAULT_DATE_FORMAT = "yyyy-MM-dd hh:mm aa"
        /**
         * Null until the first getInstance call, then reused by every later call.
         */
        private var dateUtils: DateUtils? = null
        fun getInstance(): DateUtils {
            if (dateUtils == null)
                dateUtils = DateUtils()
            return dateUtils as DateUtils
        }

        /**
         * month is zero-based as in Calendar (0 = January). For example, month 1 is February, so a
         * leap year returns 29 and other years return 28.
         */
        fun getDaysCount(month: Int, year: Int): Int {
            val calendar = GregorianCalendar(year, month, DEFAULT_DATE)
            return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        }

        fun getCurrentDay(): Int {
            return DateUtils.getCurrent(Calendar.DAY_OF_MONTH)
        }

        fun getCurrentMonth(): Int {
            // Zero-based like Calendar.MONTH, which matches the month argument that getDaysCount
            // expects.
            return DateUtils.getCurrent(Calendar.MONTH)
        }

        fun getCurrentYear(): Int {
            return DateUtils.getCurrent(Calendar.YEAR)
        }

        private fun getCurrent(field: Int): Int {
            val calendar = Calendar.getInstance()
            return get(calendar, field)
        }

        /**
         * Being an operator, this can also be written as DateUtils[calendar, field]. getCurrent
         * uses it to read one field of a fresh Calendar.
         */
        operator fun get(calendar: Calendar, field: Int): Int {
            return calendar.get(field)
        }

        fun getCurrentHour(): Int {
            // HOUR_OF_DAY gives 0–23, so 2 PM returns 14.
            return DateUtils.getCurrent(Calendar.HOUR_OF_DAY)
        }


        fun getTodaysDate(): String {
            // Uses DEFAULT_DATE_FORMAT, so the result has a 12-hour time with an AM/PM marker.
            return getTodaysDate(DEFAULT_DATE_FORMAT)
        }

        fun getTodaysDate(format: String): String {
            val date = Date()
            return getFormattedDate(date, format)
        }

        fun getFormattedDate(date: Date, format: String): String {
            return SimpleDateFormat(format, Locale.ENGLISH).format(date)
        }

        /**
         * Parses with currentFormat and then formats with desiredDateFormat. A mismatched input
         * throws ParseException to the caller, and the getDaysOfWeek overloads call this outside
         * their try blocks.
         */
        fun getFormattedDate(dateTobeFormated: String, currentFormat: String, desiredDateFormat: String): String {

            val sdf = SimpleDateFormat(currentFormat, Locale.ENGLISH)
            val targetdf = SimpleDateFormat(desiredDateFormat,Locale.ENGLISH)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            targetdf.timeZone = TimeZone.getTimeZone("UTC")
            sdf.timeZone = TimeZone.getDefault()
            targetdf.timeZone = TimeZone.getDefault()
            var date: Date? = null
            date = sdf.parse(dateTobeFormated)
            return targetdf.format(date)
        }

        fun getApiDateFromate(dateTobeFormated: String, currentFormat: String, desiredDateFormat: String): String {
            // Parsing uses the device locale, so any month or day names in the input must be in
            // the device language.
            val sdf = SimpleDateFormat(currentFormat, Locale.getDefault())
            var date: Date? = null
            try {
                date = sdf.parse(dateTobeFormated)
            } catch (e: android.net.ParseException) {
                e.printStackTrace()
            }

            val targetstartDate = SimpleDateFormat(desiredDateFormat).format(date)
            return targetstartDate
        }

        @Throws(ParseException::class)
        fun getFormattedDateLocal(dateTobeFormated: String, currentFormat: String, desiredDateFormat: String, locale: Locale): String {
            val sdf = SimpleDateFormat(currentFormat,locale)
            val targetdf = SimpleDateFormat(desiredDateFormat,locale)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            targetdf.timeZone = TimeZone.getTimeZone("UTC")
            sdf.timeZone = TimeZone.getDefault()
            targetdf.timeZone = TimeZone.getDefault()
            val date = sdf.parse(dateTobeFormated)

            return targetdf.format(date)
        }

        fun getFormattedDateUTC(dateTobeFormated: String,currentFormat: String, desiredDateFormat: String): String {
            val sdf = SimpleDateFormat(currentFormat,Locale.ENGLISH)
            val targetdf = SimpleDateFormat(desiredDateFormat,Locale.ENGLISH)

            return targetdf.format(sdf.parse(dateTobeFormated))
        }

        /**
         * Reads the input as UTC and returns only the time of day in the device zone; the date
         * part is dropped. For example, 09:00 UTC on a device at UTC+05:30 returns "02:30 PM".
         */
        fun convertToLocal(dateTime:String,format: String): String {
            Log.d("UTC Date",dateTime+"")
            val sdf = SimpleDateFormat(format,Locale.ENGLISH)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            var date: Date
            try {
                date = sdf.parse(dateTime)
            } catch (e: ParseException) {
                // Fall back to the current time when the input can't be parsed
                date = Date()
                e.printStackTrace()
            }
            val dateFormate = "hh:mm aa"
            val sdfLocal = SimpleDateFormat(dateFormate,Locale.ENGLISH)
            sdfLocal.timeZone = TimeZone.getDefault()
            val finalDateTime = sdfLocal.format(date)
            println(finalDateTime)
            Log.e("Local Date",finalDateTime+"")
            return finalDateTime
        }

        @Throws(ParseException::class)
        fun getLocalTime(dateTobeFormated: String, currentFormat: String, desiredDateFormat: String): String {
            val sdf = SimpleDateFormat(currentFormat,Locale.ENGLISH)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val date = sdf.parse(dateTobeFormated)
            sdf.timeZone = TimeZone.getDefault()
            return sdf.format(date)
        }

        /**
         * The argument order is input pattern, output pattern, then value. Because dateToReturn
         * starts as the input, a parse failure returns the input text unchanged.
         */
        fun uTCToLocal(dateFormatInPut:String, dateFomratOutPut:String, datesToConvert:String):String {
            var dateToReturn = datesToConvert
            val sdf = SimpleDateFormat(dateFormatInPut)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            var gmt: Date? = null
            val sdfOutPutToSend = SimpleDateFormat(dateFomratOutPut)
            sdfOutPutToSend.timeZone = TimeZone.getDefault()
            try {
                gmt = sdf.parse(datesToConvert)
                dateToReturn = sdfOutPutToSend.format(gmt)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateToReturn
        }

        /**
         * Uses a strict before, so equal dates give false, as does a parse failure. Both inputs
         * must be yyyy-MM-dd.
         */
        fun isFromDateBeforeThenTo(fromDate: String, toDate: String): Boolean {
            val dates = SimpleDateFormat("yyyy-MM-dd")
            try {
                val startDate = dates.parse(fromDate)
                val endDate = dates.parse(toDate)
                return startDate.before(endDate)
            } catch (e: ParseException) {
                // Unparseable dates are treated as not ordered
            }

            return false
        }


        fun getDaysOfWeek(): String {
            // Reads today's weekday in the device zone. All seven Calendar values are covered, so
            // a three-letter abbreviation is always returned.
            val calendar = Calendar.getInstance()
            var day = ""
            when (calendar.get(Calendar.DAY_OF_WEEK)) {
                Calendar.SUNDAY -> day = "Sun"
                Calendar.MONDAY -> day = "Mon"
                Calendar.TUESDAY-> day = "Tue"
                Calendar.WEDNESDAY -> day = "Wed"
                Calendar.THURSDAY -> day = "Thu"
                Calendar.FRIDAY -> day = "Fri"
                Calendar.SATURDAY -> day = "Sat"
            }

            return day
        }

        /**
         * Expects yyyy-MM-dd. The input is converted to "MMM dd, yyyy" and parsed back to get its
         * weekday; only that second parse is covered by the catch, which returns "".
         */
        fun getDaysOfWeek(date: String): String {
            val formatedDate = DateUtils.getFormattedDate(date, "yyyy-MM-dd","MMM dd, yyyy")
            val sdf = SimpleDateFormat("MMM dd, yyyy",Locale.ENGLISH)
            var d: Date? = null
            try {
                d = sdf.parse(formatedDate)
                val c = GregorianCalendar()
                c.time = d
                var day = ""
                when (c.get(Calendar.DAY_OF_WEEK)) {
                    Calendar.SUNDAY -> day = "Sun"
                    Calendar.MONDAY -> day = "Mon"
                    Calendar.TUESDAY-> day = "Tue"
                    Calendar.WEDNESDAY -> day = "Wed"
                    Calendar.THURSDAY -> day = "Thu"
                    Calendar.FRIDAY -> day = "Fri"
                    Calendar.SATURDAY -> day = "Sat"
                }
                return day

            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return ""
        }
        /**
         * The reformatted text is always parsed as "MMM dd, yyyy", so desiredDateFormat must
         * produce text in that shape; anything else reaches the catch and returns "".
         */
        fun getDaysOfWeek(date: String, currentFormat: String, desiredDateFormat: String): String {
            val formatedDate = DateUtils.getFormattedDate(date, currentFormat,desiredDateFormat)
            val sdf = SimpleDateFormat("MMM dd, yyyy",Locale.ENGLISH)
            var d: Date? = null
            try {
                d = sdf.parse(formatedDate)
                val c = GregorianCalendar()
                c.time = d
                var day = ""
                when (c.get(Calendar.DAY_OF_WEEK)) {
                    Calendar.SUNDAY -> day = "Sun"
                    Calendar.MONDAY -> day = "Mon"
                    Calendar.TUESDAY-> day = "Tue"
                    Calendar.WEDNESDAY -> day = "Wed"
                    Calendar.THURSDAY -> day = "Thu"
                    Calendar.FRIDAY -> day = "Fri"
                    Calendar.SATURDAY -> day = "Sat"
                }
                return day

            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return ""
        }


        @Throws(ParseException::class)
        fun getTimeInMilies(dateStr: String, dateFormat: String): Long {

            val sdf = SimpleDateFormat(dateFormat,Locale.ENGLISH)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val date = sdf.parse(dateStr)
            sdf.timeZone = TimeZone.getDefault()
            sdf.format(date)

            return date.time
        }



        /**
         * Current time as epoch milliseconds.
         */
        fun getTimeInMilies(): Long {

            val calendar = Calendar.getInstance()
            return calendar.timeInMillis
        }

        @Throws(ParseException::class)
        fun getNextDate(curDate: String, dateFormat: String): String {
            val format = SimpleDateFormat(dateFormat)

            val date = format.parse(curDate)
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            return format.format(calendar.time)
        }

        /**
         * month is zero-based, and the day is shifted back by one, with the lenient calendar
         * handling underflow. For example, (year, 0, 1) gives the last day of the previous
         * December, "12, 31". The output month in "MM, dd" is one-based.
         */
        fun getDate(year: Int, month: Int, date: Int): String {
            val calendar = Calendar.getInstance()
            calendar.set(year, month, date - 1)
            val timestamp = calendar.timeInMillis
            val sdf = SimpleDateFormat("MM, dd")
            return sdf.format(timestamp)
        }

        /**
         * Includes fromDate but not toDate: the 1st to the 4th gives the 1st, 2nd and 3rd. If
         * fromDate is on or after toDate, the list is empty. Dates are yyyy-MM-dd in and out.
         */
        fun getBetweenDate(fromDate: String, toDate: String): ArrayList<String> {

            val arrayList = ArrayList<String>()


            val dates = SimpleDateFormat("yyyy-MM-dd")
            try {
                val date1 = dates.parse(fromDate)
                val date2 = dates.parse(toDate)

                val cal1 = GregorianCalendar()
                cal1.time = date1

                val cal2 = GregorianCalendar()
                cal2.time = date2

                while (cal1.before(cal2)) {
                    val dateInStr = cal1.time
                    arrayList.add(DateUtils.getFormattedDate(dateInStr, "yyyy-MM-dd"))
                    cal1.add(Calendar.DATE, 1)
                }

            } catch (e: ParseException) {
                // Unparseable dates yield an empty list
            }

            return arrayList
        }

        /**
         * Applies the same one-day-back shift as getDate, then returns the weekday abbreviation, a
         * space, and "MM, dd" for that shifted day.
         */
        fun getNextDayWithDayAndDate(year: Int, month: Int, date: Int): String {

            val calendar = Calendar.getInstance()
            calendar.set(year, month, date - 1)

            val dayOfTheWeek = calendar.get(Calendar.DAY_OF_WEEK)

            val sdf = SimpleDateFormat("MM, dd")
            val timestamp = calendar.timeInMillis

            var day = ""

            when (dayOfTheWeek) {
                Calendar.SUNDAY -> day = "Sun"
                Calendar.MONDAY -> day = "Mon"
                Calendar.TUESDAY -> day = "Tue"
                Calendar.WEDNESDAY -> day = "Wed"
                Calendar.THURSDAY -> day = "Thu"
                Calendar.FRIDAY -> day = "Fri"
                Calendar.SATURDAY -> day = "Sat"
            }
            return day + " " + sdf.format(timestamp)
        }

        /**
         * Includes both ends because the loop runs until cal1 passes cal2, so equal inputs yield a
         * single Date. Inputs are yyyy-MM-dd.
         */
        fun getDates(dateString1: String, dateString2: String): ArrayList<Date> {
            val dates = ArrayList<Date>()
            val df1 = SimpleDateFormat("yyyy-MM-dd")

            var date1: Date? = null
            var date2: Date? = null

            try {
                date1 = df1.parse(dateString1)
                date2 = df1.parse(dateString2)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            val cal1 = Calendar.getInstance()
            cal1.time = date1

            val cal2 = Calendar.getInstance()
            cal2.time = date2

            while (!cal1.after(cal2)) {
                dates.add(cal1.time)
                cal1.add(Calendar.DATE, 1)
            }
            return dates
        }
    }
}

/*
 * Robolectric UI tests for the profile's working-hours screen: they drive it with clicks, then
 * check the hours stored for the test expert in the server state the base test exposes. Every test
 * calls open() first, which logs in, opens the screen and waits for its seven day rows. The
 * offered and pick helpers open a TimeSlotFragment from a field, then read or tap its hour rows,
 * while slots() reads the saved "_hours" object. A save counts as done only once the activity is
 * finishing; only then is the stored state read.
 */
package com.valvovo.merchant.profile

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.merchant.AppTest
import com.valvovo.merchant.logIn
import com.valvovo.merchant.R
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.dialog.TimeSlotFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import com.valvovo.merchant.row
import com.valvovo.merchant.rotated
import org.junit.Assert.assertTrue

/** The Profile's Working hours card. */
class WorkingHoursTest : AppTest() {

    private lateinit var a: OtherProfileScreenActivity
    /**
     * A getter rather than a stored view, so it always searches the current activity, even after
     * rotated() replaces a.
     */
    private val days get() = a.findViewById<LinearLayout>(R.id.daysTimeSlot)

    private fun open() {
        logIn()
        a = openProfileScreen(Keys.SCREEN_TYPES.WORKING_HOURS)
        // One row per weekday, Monday at index 0; tests index into these rows, so all seven must
        // exist first.
        waitUntil { days.childCount == 7 }
    }

    /** The hours the picker that [field] opens offers. */
    private fun offered(field: View): List<String> {
        field.performClick()
        val sheet = dialog(a.top(), TimeSlotFragment::class.java)
        // Collects each row's label in display order, so callers can assert on positions.
        return sheet.requireView().findViewById<LinearLayout>(R.id.slotsLL).children.map { it.findViewById<TextView>(R.id.textView).text.toString() }.toList()
    }

    private fun pick(field: View, hour: String) {
        field.performClick()
        val rows = dialog(a.top(), TimeSlotFragment::class.java).requireView().findViewById<LinearLayout>(R.id.slotsLL)
        // first throws if no row carries that label, so a missing hour fails the test here.
        rows.children.first { it.findViewById<TextView>(R.id.textView).text == hour }.performClick()
    }

    private fun slots() = server.state().expertByEmail("expert@valvovo.test").getAsJsonObject("_hours")

    @Test
    fun addSaturdayPickAZoneAndSave() {
        open()
        assertEquals("09:00 AM", days.getChildAt(0).findViewById<TextView>(R.id.startTime).text.toString())
        // Index 5 is Saturday, hidden until its day toggle is clicked.
        assertEquals(View.GONE, days.getChildAt(5).visibility)
        a.findViewById<View>(R.id.saturday).performClick()
        val saturday = days.getChildAt(5)
        pick(saturday.findViewById(R.id.startTime), "10:00 AM")
        pick(saturday.findViewById(R.id.endTimeTV), "02:00 PM")
        a.findViewById<View>(R.id.timeZoneTV).performClick()
        val zones = dialog(a.top(), TimeZoneFragment::class.java).requireView().findViewById<RecyclerView>(R.id.timeZoneRV)
        // The zone list fills after the sheet opens; row(1) is its second entry.
        waitUntil { zones.adapter!!.itemCount == 4 }
        zones.row(1).performClick()
        assertEquals("(UTC-05:00) Eastern Time", a.findViewById<TextView>(R.id.timeZoneTV).text.toString())
        a.findViewById<View>(R.id.saveBT).performClick()
        waitUntil { a.isFinishing }
        assertEquals("EST", slots().getAsJsonObject("timezone").get("abbr").asString)
        assertEquals(15, slots().get("buffer_time").asInt) // the stored buffer, untouched
        val saved = slots().getAsJsonArray("slots").map { it.asJsonObject }
        // The five stored slots plus Saturday's new one.
        assertEquals(6, saved.size)
        // The picker shows 12-hour labels but the store keeps 24-hour text: "10:00 AM" and "02:00
        // PM" become from "10:00" and till "14:00".
        assertEquals(listOf("10:00", "14:00"), saved.filter { it.get("week_day").asInt == 6 }.map { it.get("from").asString } + saved.filter { it.get("week_day").asInt == 6 }.map { it.get("till").asString })
        // After Saturday is added, day 7 is the only day left without hours.
        assertEquals(listOf(7), Dependencies.getCustomerInfo(a)!!.data!!.nonAvlWeekDays!!.distinct())
    }

    @Test
    fun aSecondSlotOffersOnlyFreeHoursAndIsSavedWithTheFirst() {
        open()
        val monday = days.getChildAt(0)
        monday.findViewById<View>(R.id.plusIV).performClick()
        val second = monday.findViewById<LinearLayout>(R.id.mondaytimeSlotLL).getChildAt(0)
        val starts = offered(second.findViewById(R.id.startTime))
        // Monday already holds 09:00 to 17:00, so the start list skips from 08:00 AM straight to
        // 05:00 PM; 09:00 AM to 04:00 PM are not offered.
        assertEquals(listOf("08:00 AM", "05:00 PM"), listOf(starts[8], starts[9]))
        // Closed so that pick opens a fresh sheet from the same field.
        dialog(a.top(), TimeSlotFragment::class.java).dismiss()
        pick(second.findViewById(R.id.startTime), "06:00 PM")
        pick(second.findViewById(R.id.endTimeTV), "08:00 PM")
        a.findViewById<View>(R.id.saveBT).performClick()
        waitUntil { a.isFinishing }
        val monday1 = slots().getAsJsonArray("slots").map { it.asJsonObject }.filter { it.get("week_day").asInt == 1 }
        // The new range is stored after the existing one, not in place of it.
        assertEquals(listOf("09:00-17:00", "18:00-20:00"), monday1.map { it.get("from").asString + "-" + it.get("till").asString })
    }

    @Test
    fun pickersOpenWhenTheDeviceTurnsCloseAndTheHoursStay() {
        open()
        days.getChildAt(0).findViewById<View>(R.id.startTime).performClick()
        dialog(a.top(), TimeSlotFragment::class.java)
        // Rotation yields a new activity instance, so a must be reassigned for days and top() to
        // reach it.
        a = a.rotated()
        waitUntil { days.childCount == 7 }
        // An open picker is not restored after the activity is recreated.
        assertTrue(a.top().childFragmentManager.fragments.none { it is TimeSlotFragment })
        a.findViewById<View>(R.id.timeZoneTV).performClick()
        dialog(a.top(), TimeZoneFragment::class.java)
        a = a.rotated()
        waitUntil { days.childCount == 7 }
        assertTrue(a.top().childFragmentManager.fragments.none { it is TimeZoneFragment })
        assertEquals("09:00 AM", days.getChildAt(0).findViewById<TextView>(R.id.startTime).text.toString())
    }

    @Test
    fun incompleteHoursAreRefusedBeforeSaving() {
        open()
        a.findViewById<View>(R.id.saturday).performClick()
        val saturday = days.getChildAt(5)
        // Asking for an end time before a start time is refused with a toast.
        saturday.findViewById<View>(R.id.endTimeTV).performClick()
        assertEquals(a.getString(R.string.select_start_time_first), ShadowToast.getTextOfLatestToast())
        a.findViewById<View>(R.id.saveBT).performClick()
        assertEquals(a.getString(R.string.add_start_time) + " Saturday", ShadowToast.getTextOfLatestToast())
        pick(saturday.findViewById(R.id.startTime), "10:00 AM")
        a.findViewById<View>(R.id.saveBT).performClick()
        assertEquals(a.getString(R.string.add_end_time) + " Saturday", ShadowToast.getTextOfLatestToast())
        // Each click toggles that day off, leaving no day with hours.
        for (day in listOf(R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday))
            a.findViewById<View>(day).performClick()
        a.findViewById<View>(R.id.saveBT).performClick()
        assertEquals(a.getString(R.string.add_working_hours), ShadowToast.getTextOfLatestToast())
        // A refused save leaves the stored five slots unchanged.
        assertEquals(5, slots().getAsJsonArray("slots").size())
    }
}

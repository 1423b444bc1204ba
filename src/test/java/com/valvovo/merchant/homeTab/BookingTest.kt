/*
 * Drives the Bookings screens against the fake server that AppTest provides, editing its stored
 * bookings through `booking()` to set up each case. Most tests log in, open a booking's detail
 * screen with `detail()` and tap a control. They then read the screen, check the server rows or
 * check the next started activity. Loading is asynchronous, so each step waits with `waitUntil` or
 * drains the main looper with `idle()` before asserting. The filter tests drive the CalendarView
 * through `pick()`, which calls its date-change listener directly.
 */
package com.valvovo.merchant.homeTab

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.valvovo.merchant.AppTest
import com.valvovo.merchant.logIn
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.dialog.RescheduleDialog
import com.valvovo.merchant.homeTab.booking.FilterPopupFragment
import com.valvovo.merchant.homeTab.booking.FilterResultFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import com.valvovo.merchant.start
import com.valvovo.merchant.row

/** The Bookings tab, a booking's details and answers, rescheduling, joining and the date filter. */
class BookingTest : AppTest() {

    /**
     * Runs every task already queued on the main looper, so fragment transactions started by a
     * click are committed before the next lookup.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Finds the stored booking whose transaction_id matches; `first` throws if none does. Tests
     * edit the returned object to set up a case before or after a screen loads.
     */
    private fun booking(id: Int): JsonObject = server.state().table("bookings").first { it.get("transaction_id").asInt == id }
    /**
     * Reads a TextView's current text as a String so it compares with plain string expectations.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** A booking's detail screen, opened the way the Bookings list opens it. */
    private fun detail(id: Int): NextActivity {
        // Passes the same extras the list passes: the booking id, and booking_type set to
        // "reschedule".
        val a = openNext(Keys.SCREEN_TYPES.BOOKING_DETAIL, Bundle().apply { putInt("booking_id", id); putString("booking_type", "reschedule") })
        // The scroll view turns visible only once the booking has been loaded and bound, so
        // callers can read fields right away.
        waitUntil { a.findViewById<View>(R.id.nestedScrollView).visibility == View.VISIBLE }
        return a
    }

    /** What a tap on a day of the calendar reports to its listener. */
    private fun CalendarView.pick(day: Calendar) {
        // The date-change listener is held by the private delegate behind CalendarView, not by the
        // view itself, so it is read by reflection.
        val delegate = CalendarView::class.java.getDeclaredField("mDelegate").apply { isAccessible = true }.get(this)
        var type: Class<*> = delegate.javaClass
        // `getDeclaredField` sees only a class's own fields, so the walk climbs the delegate's
        // superclasses until one declares the listener. If none does, `superclass` becomes null
        // and the loop throws.
        while (type.declaredFields.none { it.name == "mOnDateChangeListener" }) type = type.superclass
        val listener = type.getDeclaredField("mOnDateChangeListener").apply { isAccessible = true }.get(delegate) as CalendarView.OnDateChangeListener
        // The month is passed zero-based, as Calendar stores it, which is the form the listener
        // receives on a real tap.
        listener.onSelectedDayChange(this, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
    }

    /**
     * A Calendar at the current time shifted by whole days. Negative values go back, and `add`
     * carries across month and year ends.
     */
    private fun daysFromNow(days: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }

    @Test
    fun bookingsTabListsBookingsAndOpensOne() {
        logIn()
        val home = openHome()
        home.findViewById<View>(R.id.bookingTV).performClick(); idle()
        val list = home.findViewById<RecyclerView>(R.id.allBookingRV)
        // The seed holds four bookings; row 0 is booking 501, as the extras checked below show.
        waitUntil { list.adapter?.itemCount == 4 }
        list.row(0).findViewById<View>(R.id.rlSessionCard).performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(Keys.SCREEN_TYPES.BOOKING_DETAIL, next.getIntExtra("profileScreenOpen", 0))
        assertEquals(501, next.getIntExtra("booking_id", 0))

        // With the table emptied, a fresh Home shows the empty state instead of the list.
        server.state().table("bookings").clear()
        val empty = openHome()
        empty.findViewById<View>(R.id.bookingTV).performClick(); idle()
        waitUntil { empty.findViewById<View>(R.id.noBookingfound).visibility == View.VISIBLE }
        assertEquals("No Bookings yet!", text(empty, R.id.errortitleTV))
    }

    @Test
    fun detailShowsStatusPriceAndExtraFields() {
        // Adds a FileUpload field to booking 500 before login, so its detail lists it after the
        // seeded Goal field.
        booking(500).getAsJsonArray("transaction_checkout_fields").add(JsonObject().apply {
            addProperty("cname", "Report"); addProperty("type", "FileUpload"); addProperty("final_value", "https://example.org/files/report.pdf")
        })
        logIn()
        val a = detail(500)
        assertEquals(a.getString(R.string.upcoming), text(a, R.id.tvStatus))
        assertEquals("$35.0", text(a, R.id.tvBookingAmount))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tvReschedule).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.cvActvityTL).visibility)
        val fields = a.findViewById<RecyclerView>(R.id.addFieldsRV)
        assertEquals("Goal", fields.row(0).findViewById<TextView>(R.id.fieldNameTV).text.toString())
        // A file field shows only the last path segment of final_value, and a tap opens the full
        // value as the intent's data.
        assertEquals("report.pdf", fields.row(1).findViewById<TextView>(R.id.fileNameTV).text.toString())
        fields.row(1).findViewById<View>(R.id.fileNameRL).performClick()
        assertEquals("https://example.org/files/report.pdf", shadowOf(a).nextStartedActivity.dataString)

        // Booking 501 carries a pending `_reschedule`. Its detail shows the answer buttons and the
        // pending label, and hides tvReschedule.
        val requested = detail(501)
        assertEquals(View.VISIBLE, requested.findViewById<View>(R.id.llRequestButton).visibility)
        assertEquals(View.VISIBLE, requested.findViewById<View>(R.id.tvPending).visibility)
        assertEquals(a.getString(R.string.pending), text(requested, R.id.tvPending))
        assertEquals(View.GONE, requested.findViewById<View>(R.id.tvReschedule).visibility)
        // "Old appointment" labels the booking's own date and time, which the request would replace.
        val old = requested.findViewById<View>(R.id.tvOldAppointment)
        assertTrue(old.isShown)
        val box = old.parent as ViewGroup
        assertEquals(box.indexOfChild(old) + 1, box.indexOfChild(requested.findViewById(R.id.tvBookingDate)))
        // The timeline holds exactly one entry for this booking.
        assertEquals(1, requested.findViewById<RecyclerView>(R.id.rvTimeline).adapter!!.itemCount)
    }

    @Test
    fun acceptingMovesTheBookingToTheRequestedTime() {
        logIn()
        // Read before answering, since accepting removes `_reschedule` from the stored booking.
        val requestedStart = booking(501).getAsJsonObject("_reschedule").get("start_time").asString
        val a = detail(501)
        a.findViewById<View>(R.id.tvAccept).performClick()
        // The screen closes itself once the server has answered. The booking then has no request,
        // and its start_time is the one that was requested.
        waitUntil { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertNull(booking(501).get("_reschedule"))
        assertEquals(requestedStart, booking(501).get("start_time").asString)
    }

    @Test
    fun decliningKeepsTheBookingTime() {
        logIn()
        // Kept to show that declining leaves the original start_time unchanged.
        val start = booking(501).get("start_time").asString
        val a = detail(501)
        a.findViewById<View>(R.id.tvDecline).performClick()
        waitUntil { a.isFinishing }
        assertNull(booking(501).get("_reschedule"))
        assertEquals(start, booking(501).get("start_time").asString)
        // A second answer finds no request left: the server's error is shown and the screen stays.
        val again = detail(501)
        // The request exists in the stored booking only around the tap and is removed right after
        // it. By the time the decline is answered none is left, and the server's error is what the
        // toast shows.
        booking(501).add("_reschedule", JsonObject().apply { addProperty("id", 1); addProperty("by", "customer") })
        again.findViewById<View>(R.id.tvDecline).performClick()
        booking(501).remove("_reschedule")
        waitUntil { ShadowToast.getTextOfLatestToast() == "There is no pending reschedule request" }
        assertFalse(again.isFinishing)
    }

    @Test
    fun reschedulingSendsARequestForTheChosenSlot() {
        logIn()
        val a = detail(500)
        a.findViewById<View>(R.id.tvReschedule).performClick()
        // The Reschedule tap records another NextActivity; `start()` launches that recorded intent
        // so the schedule screen can be driven.
        val schedule = start(shadowOf(a).nextStartedActivity, NextActivity::class.java)
        val dates = schedule.findViewById<RecyclerView>(R.id.dateRecyclerView)
        // More than one date is needed because row 1 is picked below.
        waitUntil { (dates.adapter?.itemCount ?: 0) > 1 }
        // The first date's slots load first (today's may be gone); then the next working day is picked.
        waitUntil { schedule.findViewById<View>(R.id.progressRL).visibility == View.GONE }
        // Tapping another date reloads its slots; the wait below is for that list to fill.
        dates.row(1).findViewById<View>(R.id.dateTimeRL).performClick()
        val slots = schedule.findViewById<RecyclerView>(R.id.timeSlotRecyclerView)
        waitUntil { (slots.adapter?.itemCount ?: 0) > 0 }
        assertEquals("60 " + a.getString(R.string.mins), text(schedule, R.id.durationTV))
        // Continue stays disabled until a slot is chosen.
        assertFalse(schedule.findViewById<View>(R.id.continueBT).isEnabled)
        slots.row(0).findViewById<View>(R.id.hoursRL).performClick()
        schedule.findViewById<View>(R.id.continueBT).performClick(); idle()
        // Continue opens a RescheduleDialog instead of sending at once; only its Yes button sends
        // the request.
        val confirm = schedule.supportFragmentManager.fragments.filterIsInstance<RescheduleDialog>().single()
        confirm.requireView().findViewById<View>(R.id.btnYes).performClick()
        waitUntil { schedule.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(schedule).resultCode)
        // The server records the new request with "by" set to expert.
        assertEquals("expert", booking(500).getAsJsonObject("_reschedule").get("by").asString)
    }

    @Test
    fun joinOpensTheMeetingLinkOfTheRoom() {
        logIn()
        // Booking 503 is ongoing with the default room type, so its button reads Join meeting and
        // opens the room's meeting link.
        val daily = detail(503)
        assertEquals(daily.getString(R.string.join_meeting), text(daily, R.id.chatButtonTV))
        daily.findViewById<View>(R.id.chatButtonTV).performClick()
        assertEquals("https://daily.example/r/503", shadowOf(daily).nextStartedActivity.dataString)

        // With appointment_room_type 2 the same button finds no link: nothing is started and a
        // toast says so.
        booking(503).addProperty("appointment_room_type", 2)
        val zoom = detail(503)
        zoom.findViewById<View>(R.id.chatButtonTV).performClick()
        assertNull(shadowOf(zoom).nextStartedActivity)
        assertEquals("Link not found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun viewChatOfAPastBookingOpensItsChannel() {
        logIn()
        // Booking 502 is past, so the bottom bar stays and its button reads View chat.
        val a = detail(502)
        assertEquals(a.getString(R.string.view_chat), text(a, R.id.chatButtonTV))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.bottomRL).visibility)
        a.findViewById<View>(R.id.chatButtonTV).performClick()
        val chat = shadowOf(a).nextStartedActivity
        // The chat opens in the chat SDK's activity, with a conversation extra that includes 7003.
        assertEquals("com.eltabex.activities.FuguChatActivity", chat.component!!.className)
        assertTrue(chat.getStringExtra("conversation")!!.contains("7003"))
    }

    @Test
    fun osiguButtonOpensTheTemporalLink() {
        logIn()
        // With enabled_osigu off, the button is hidden.
        assertEquals(View.GONE, detail(500).findViewById<View>(R.id.osiguBT).visibility)
        server.state().setConfig("enabled_osigu", true)
        // A second login follows the config change, and the screen opened after it shows the
        // button.
        logIn()
        val a = detail(500)
        a.findViewById<View>(R.id.osiguBT).performClick()
        // The link comes back from a server call, so the activity starts only after it returns.
        // The id compared is the one the server stored on booking 500 during that call.
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        val id = booking(500).get("_osigu_id").asString
        assertTrue(shadowOf(a).nextStartedActivity.dataString!!.endsWith("/osigu/$id"))
    }

    @Test
    fun filterChecksTheRangeAndListsItsBookings() {
        logIn()
        val home = openHome()
        home.findViewById<View>(R.id.filterIV).performClick(); idle()
        // The popup is a child fragment of the Home tab's top fragment in frame_home.
        val popup = home.top(R.id.frame_home).childFragmentManager.fragments.filterIsInstance<FilterPopupFragment>().single().requireView()
        val calendar = popup.findViewById<CalendarView>(R.id.calendarView)
        // Apply with no end date picked is refused with a toast.
        popup.findViewById<View>(R.id.applyTV).performClick()
        assertEquals(home.getString(R.string.please_select_end_date), ShadowToast.getTextOfLatestToast())
        popup.findViewById<View>(R.id.endDateTV).performClick()
        // A pick goes to whichever date field was tapped last. An end before today, with no start
        // chosen, is refused and the field is cleared.
        calendar.pick(daysFromNow(-1))
        assertEquals(home.getString(R.string.please_select_valid_end_date), ShadowToast.getTextOfLatestToast())
        assertEquals("", popup.findViewById<TextView>(R.id.endDateTV).text.toString())
        popup.findViewById<View>(R.id.startDateTV).performClick()
        // A valid range follows: three days back to three days ahead.
        calendar.pick(daysFromNow(-3))
        popup.findViewById<View>(R.id.endDateTV).performClick()
        calendar.pick(daysFromNow(3))
        // Apply starts the results screen, with both dates as dd-MM-yyyy strings in StartDate and
        // EndDate.
        popup.findViewById<View>(R.id.applyTV).performClick()
        val next = shadowOf(home).nextStartedActivity
        val day = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
        assertEquals(day.format(daysFromNow(3).time), next.getStringExtra("EndDate"))

        val results = start(next, NextActivity::class.java)
        val rows = results.findViewById<RecyclerView>(R.id.filterItem)
        // All four seeded bookings fall within that range.
        waitUntil { rows.adapter?.itemCount == 4 }
        // The range can be changed again from the results.
        results.findViewById<View>(R.id.dateRL).performClick(); idle()
        // On the results screen, the popup is a child of that screen's top fragment.
        val again = results.top().childFragmentManager.fragments.filterIsInstance<FilterPopupFragment>().single()
        again.requireView().findViewById<View>(R.id.endDateTV).performClick()
        // An end before today but after the shown start is taken.
        again.requireView().findViewById<CalendarView>(R.id.calendarView).pick(daysFromNow(-1))
        assertEquals(day.format(daysFromNow(-1).time), again.requireView().findViewById<TextView>(R.id.endDateTV).text.toString())
        // The calendar still targets the end field, so this second pick moves the end to today.
        again.requireView().findViewById<CalendarView>(R.id.calendarView).pick(daysFromNow(0))
        again.requireView().findViewById<View>(R.id.applyTV).performClick()
        // Applying on the results screen reloads the list in place. The narrower range leaves two
        // bookings, and the header shows the new end.
        waitUntil { rows.adapter?.itemCount == 2 }
        assertEquals(day.format(daysFromNow(0).time), text(results, R.id.endDateTV))
        // Reopened on the shown range, a start after its end is refused and a start on its end's day is taken.
        results.findViewById<View>(R.id.dateRL).performClick(); idle()
        // The earlier popup may still be listed by the fragment manager, so only the added one is
        // taken.
        val third = results.top().childFragmentManager.fragments.filterIsInstance<FilterPopupFragment>().single { it.isAdded }
        third.requireView().findViewById<View>(R.id.startDateTV).performClick()
        third.requireView().findViewById<CalendarView>(R.id.calendarView).pick(daysFromNow(4))
        // A start four days ahead is refused on apply: the toast shows and the popup stays open.
        third.requireView().findViewById<View>(R.id.applyTV).performClick(); idle()
        assertEquals(home.getString(R.string.please_select_valid_end_date), ShadowToast.getTextOfLatestToast())
        assertTrue(third.isAdded)
        third.requireView().findViewById<CalendarView>(R.id.calendarView).pick(daysFromNow(3))
        // Three days ahead is accepted: apply closes the popup and the header shows it as the
        // start.
        third.requireView().findViewById<View>(R.id.applyTV).performClick(); idle()
        assertFalse(third.isAdded)
        assertEquals(day.format(daysFromNow(3).time), text(results, R.id.startDateTV))
        // A fresh popup takes an end picked first, then a start picked later on that end's day.
        home.findViewById<View>(R.id.filterIV).apply { assertTrue(isShown) }.performClick(); idle()
        val fresh = home.top(R.id.frame_home).childFragmentManager.fragments.filterIsInstance<FilterPopupFragment>().single { it.isAdded }.requireView()
        fresh.findViewById<View>(R.id.endDateTV).performClick()
        fresh.findViewById<CalendarView>(R.id.calendarView).pick(daysFromNow(3))
        Thread.sleep(5)
        fresh.findViewById<View>(R.id.startDateTV).performClick()
        fresh.findViewById<CalendarView>(R.id.calendarView).pick(daysFromNow(3))
        fresh.findViewById<View>(R.id.applyTV).performClick()
        // A start and end on the same day pass, and the start is sent as that day.
        assertEquals(day.format(daysFromNow(3).time), shadowOf(home).nextStartedActivity.getStringExtra("StartDate"))
    }

    @Test
    fun filteredRowsOpenDetailsMeetingsAndChats() {
        // Giving booking 502 room type 1 before login makes its past row below offer its chat
        // channel.
        booking(502).addProperty("appointment_room_type", 1)
        logIn()
        val day = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
        // Opens the results screen directly with a range of three days either side of today, in
        // the same extras the popup sends.
        val a = openNext(Keys.SCREEN_TYPES.FILTER_RESULT, Bundle().apply {
            putString("StartDate", day.format(daysFromNow(-3).time)); putString("EndDate", day.format(daysFromNow(3).time))
        })
        val rows = a.findViewById<RecyclerView>(R.id.filterItem)
        waitUntil { rows.adapter?.itemCount == 4 }
        assertTrue(a.top() is FilterResultFragment)
        // Row 0 is booking 501, and a tap on its card opens that booking's detail.
        rows.row(0).findViewById<View>(R.id.rlBooking).performClick()
        assertEquals(501, shadowOf(a).nextStartedActivity.getIntExtra("booking_id", 0))
        // Ongoing, in a Daily room: its meeting link.
        val ongoing = rows.row(2)
        assertEquals(a.getString(R.string.ongoing), ongoing.findViewById<TextView>(R.id.completedTV).text.toString())
        ongoing.findViewById<View>(R.id.startChatTV).performClick()
        assertEquals("https://daily.example/r/503", shadowOf(a).nextStartedActivity.dataString)
        // Past, with a chat room: its channel.
        rows.row(3).findViewById<View>(R.id.startChatTV).performClick()
        val chat = shadowOf(a).nextStartedActivity
        assertEquals("com.eltabex.activities.FuguChatActivity", chat.component!!.className)
        // Only checks that the conversation extra is present.
        assertNotEquals(null, chat.getStringExtra("conversation"))
    }
}

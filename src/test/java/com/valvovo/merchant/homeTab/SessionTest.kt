/*
 * These tests cover the expert's group sessions: they open OtherProfileScreenActivity on the
 * sessions list or on a session's details, work the list, the add and edit form, the delete
 * confirmations, sharing and joining, and then read the backend's sessions table directly. The
 * helpers edit seed rows in the server's state (times, attendees, room type) in place, and the app
 * sees those edits on its next request. Times are set relative to the present moment, so each test
 * holds whatever day or hour it runs at.
 */
package com.valvovo.merchant.homeTab

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.valvovo.merchant.AppTest
import com.valvovo.merchant.logIn
import com.valvovo.merchant.R
import com.valvovo.merchant.sharedDeepLink
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.dialog.DottedProgressDialog
import com.valvovo.merchant.homeTab.sessions.AddSessionFragment
import com.valvovo.merchant.homeTab.sessions.ListingSessionFragment
import com.valvovo.merchant.homeTab.sessions.ListingSlotFragment
import com.valvovo.merchant.postListing.ContactAdminFragment
import com.valvovo.merchant.postListing.SelectCategoryFragment
import com.valvovo.merchant.postListing.SelectSubCategoryFragment
import com.valvovo.merchant.profile.DialogBottomSheetFragment
import com.valvovo.merchant.profile.OtherProfileScreenActivity
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Calendar
import com.valvovo.merchant.row
import com.valvovo.merchant.nextService
import com.valvovo.merchant.rotated
import com.valvovo.merchant.fcm.MyFirebaseInstanceIdService
import com.google.firebase.messaging.RemoteMessage

/** The expert's group sessions, from Profile's "My sessions" card. */
class SessionTest : AppTest() {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The backend's sessions table itself; rows taken from it are changed in place by the tests
     * and helpers below.
     */
    private fun sessions() = server.state().table("sessions")
    /**
     * first() throws if no row has the id.
     */
    private fun session(id: Int): JsonObject = sessions().first { it.get("id").asInt == id }
    /**
     * Text of the most recent toast, or null if none has been shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** OtherProfileScreenActivity as ProfileFragment's groupSessionsCard opens it. */
    private fun openSessions(): Pair<OtherProfileScreenActivity, RecyclerView> {
        // Asks for the group sessions screen through the profileScreenOpen extra.
        val intent = Intent(app, OtherProfileScreenActivity::class.java).putExtra("profileScreenOpen", Keys.SCREEN_TYPES.GROUP_SESSIONS)
        val a = Robolectric.buildActivity(OtherProfileScreenActivity::class.java, intent).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.sessionRC)
        // Returns once the list is filled or the error text is showing, so a failed load comes
        // back too; the callers check which one happened.
        waitUntil { list.adapter != null || a.findViewById<View>(R.id.errorTV).visibility == View.VISIBLE }
        return a to list
    }

    /** NextActivity as the sessions list opens a session's details. */
    private fun openDetail() = openNext(Keys.SCREEN_TYPES.SESSIONS_DETAIL, Bundle().apply { putString("product_id", "400") })

    private fun moveSession(id: Int, startMinutes: Long) {
        // Truncating to whole seconds keeps Instant.toString free of fractions, so "…T09:00:00Z"
        // becomes "…T09:00:00.000Z". A negative startMinutes puts the session in the past, and it
        // always ends an hour after it starts.
        val start = Instant.now().plus(startMinutes, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS)
        session(id).addProperty("start_time", start.toString().replace("Z", ".000Z"))
        session(id).addProperty("end_time", start.plus(60, ChronoUnit.MINUTES).toString().replace("Z", ".000Z"))
    }

    /** The next working day (Monday to Friday) at least two days ahead. */
    private fun workingDay(): Calendar {
        // Keeps the current time of day. For example, starting on a Thursday, two days ahead is
        // Saturday; the loop moves past Saturday and Sunday and lands on Monday.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 2) }
        while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            day.add(Calendar.DAY_OF_MONTH, 1)
        return day
    }

    @Test
    fun sessionsListShowsTheExpertsSessions() {
        logIn()
        val (a, list) = openSessions()
        // The seed has exactly one session for this expert.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Meal prep workshop", list.row(0).findViewById<TextView>(R.id.sessionNameTV).text.toString())
        assertEquals(a.getString(R.string.upcoming), list.row(0).findViewById<TextView>(R.id.statusTV).text.toString())
        // Tapping the card starts the details screen, with the id passed as the string "400".
        list.row(0).findViewById<View>(R.id.rlSessionCard).performClick()
        val detail = shadowOf(a).nextStartedActivity
        assertEquals(Keys.SCREEN_TYPES.SESSIONS_DETAIL, detail.getIntExtra("profileScreenOpen", 0))
        assertEquals("400", detail.getStringExtra("product_id"))

        // Not verified yet: a banner with the contact-admin link instead of the add button.
        server.state().setExpert("expert@valvovo.test", "is_posting_allowed", false)
        // logIn runs again, so the stored customer data is fetched with the posting flag now off.
        logIn()
        val (blocked, _) = openSessions()
        assertEquals(View.VISIBLE, blocked.findViewById<View>(R.id.accountverifyRL).visibility)
        assertEquals(View.GONE, blocked.findViewById<View>(R.id.addSessionTV).visibility)
        blocked.findViewById<View>(R.id.contactToAdminTV).performClick(); idle()
        // The contact-admin sheet is added as a child of the fragment on top of the frame, not to
        // the activity.
        assertTrue(blocked.top(R.id.frame_otherProfile).childFragmentManager.fragments.any { it is ContactAdminFragment })
    }

    @Test
    fun addingASessionSendsTheFilledForm() {
        server.state().table("bookings").clear() // customers' bookings two and three days ahead could hold the hour picked
        logIn()
        val (a, _) = openSessions()
        a.findViewById<View>(R.id.addSessionTV).performClick(); idle()
        val form = a.top(R.id.frame_otherProfile) as AddSessionFragment
        val v = form.requireView()
        // The form's checks, in order, before anything is filled.
        v.findViewById<View>(R.id.savePBT).performClick()
        assertEquals(a.getString(R.string.please_select_the_category), toast())
        // Tapping the interval before a date is chosen, and the time before an interval is chosen,
        // each gives a toast instead of a picker, which enforces the order date, then interval,
        // then time.
        v.findViewById<View>(R.id.sessionTimeInterval).performClick()
        assertEquals(a.getString(R.string.please_select_date), toast())
        v.findViewById<View>(R.id.sessionTimeTV).performClick()
        assertEquals(a.getString(R.string.please_select_time_interval), toast())

        v.findViewById<View>(R.id.categoryRL).performClick(); idle()
        val categories = form.childFragmentManager.fragments.filterIsInstance<SelectCategoryFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.categoryRecycler)
        // Categories load over the network; the first category and then its first subcategory are
        // picked.
        waitUntil { categories.adapter!!.itemCount == 2 }
        categories.row(0).performClick(); idle()
        val subcategories = form.childFragmentManager.fragments.filterIsInstance<SelectSubCategoryFragment>().single()
        subcategories.requireView().findViewById<RecyclerView>(R.id.categoryRecycler).row(0).performClick(); idle()
        assertEquals("Cooking", v.findViewById<TextView>(R.id.subCategoryTV).text.toString())

        v.findViewById<EditText>(R.id.sessionNameTV).setText("Knife skills")
        v.findViewById<View>(R.id.schedulingDate).performClick(); idle()
        // The date picker goes into the activity's fragment manager, not into the form's child
        // manager.
        val picker = a.supportFragmentManager.fragments.filterIsInstance<DatePickerDialog>().single()
        val day = workingDay()
        // Selecting the day and then notifying the listener hands the chosen date to the form;
        // dismiss and idle() then remove the picker.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        picker.notifyOnDateListener(); picker.dismiss(); idle()
        v.findViewById<View>(R.id.sessionTimeInterval).performClick()
        // The fourth row of the interval popup (index 3) is the one that reads 60 minutes.
        form.popup.contentView.findViewById<LinearLayout>(R.id.timeSlotLL).getChildAt(3).findViewById<View>(R.id.textView).performClick()
        assertEquals("60 " + a.getString(R.string.mins), v.findViewById<TextView>(R.id.sessionTimeInterval).text.toString())
        // The tap sits inside the wait, so it is tried again on every pass until a
        // ListingSlotFragment shows up, instead of being tried only once.
        waitUntil {
            v.findViewById<View>(R.id.sessionTimeTV).performClick(); idle()
            form.childFragmentManager.fragments.any { it is ListingSlotFragment }
        }
        val slots = form.childFragmentManager.fragments.filterIsInstance<ListingSlotFragment>().single().requireView()
        slots.findViewById<RecyclerView>(R.id.timeSlotRC).row(0).findViewById<View>(R.id.timeTV).performClick()
        slots.findViewById<View>(R.id.saveBT).performClick(); idle()
        // The first slot starts at 09:00, and with the 60-minute interval the range ends at 10:00
        // AM.
        assertEquals("09:00 AM-10:00 AM", v.findViewById<TextView>(R.id.sessionTimeTV).text.toString())

        v.findViewById<View>(R.id.tvUpload).performClick()
        // The upload tap starts an activity for a result; its reply carries the path of a 4×4 PNG
        // written to a temp file under "extra.file_path".
        val pick = shadowOf(a).nextStartedActivityForResult
        val image = File.createTempFile("cover", ".png").apply {
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("extra.file_path", image.path))
        // Save is enabled again only once the picked image has been handled, so the test waits for
        // it.
        waitUntil { v.findViewById<View>(R.id.savePBT).isEnabled }
        v.findViewById<EditText>(R.id.etDescriptionContent).setText("Cut faster and safer.")
        // A price of 0 shows up below as is_free true.
        v.findViewById<EditText>(R.id.enterPriceET).setText("0")
        // Enroll-before must be visible before it is tapped; the dialog's item at position 2 shows
        // up below as enroll_before 15.
        v.findViewById<View>(R.id.enrollET).apply { assertTrue(isShown) }.performClick(); idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2); idle()
        v.findViewById<View>(R.id.savePBT).performClick()
        // Two rows means the seed session plus the new one, which is the last row.
        waitUntil { sessions().size == 2 }
        val added = sessions().last()
        assertEquals("Knife skills", added.get("name").asString)
        // 41 comes from the first category and first subcategory picked above.
        assertEquals(41, added.get("session_category_id").asInt)
        assertTrue(added.get("is_free").asBoolean)
        assertEquals(15, added.get("enroll_before").asInt)
        assertTrue(added.get("cover_picture_url").asString.isNotEmpty())
        // After a save, the form gives way to the sessions list.
        waitUntil { a.top(R.id.frame_otherProfile) is ListingSessionFragment }
    }

    @Test
    fun noWorkingHoursNoSessions() { // the first check
        // Empties the slots array of the expert's working hours.
        server.state().expertByEmail("expert@valvovo.test").getAsJsonObject("_hours").add("slots", JsonArray())
        logIn()
        val (a, _) = openSessions()
        a.findViewById<View>(R.id.addSessionTV).performClick(); idle()
        assertEquals(a.getString(R.string.setworking_hours_to_add), toast())
        // After the toast, the list stays on top and no form opens.
        assertTrue(a.top(R.id.frame_otherProfile) is ListingSessionFragment)
    }

    @Test
    fun editingASessionUpdatesIt() {
        server.state().table("bookings").clear() // customers' bookings two and three days ahead could hold the hour picked
        // The attendee list is emptied, as in the other tests here that edit or delete session
        // 400.
        session(400).add("_attendees", JsonArray())
        // Within the expert's working hours, whatever the time of day the test runs at.
        val at11 = workingDay().apply { set(Calendar.HOUR_OF_DAY, 11); set(Calendar.MINUTE, 0) }
        // The session starts at 11:00 on that working day and ends at 12:00.
        moveSession(400, ChronoUnit.MINUTES.between(Instant.now(), at11.toInstant()))
        // The cover points at the test server, so the form has an existing image to load.
        session(400).addProperty("cover_picture_url", server.url() + "/files/cover.png")
        logIn()
        val (a, list) = openSessions()
        list.row(0).findViewById<View>(R.id.editSession).performClick(); idle()
        val form = a.top(R.id.frame_otherProfile) as AddSessionFragment
        val v = form.requireView()
        assertEquals("Meal prep workshop", v.findViewById<TextView>(R.id.sessionNameTV).text.toString())
        // The category fills in after the form opens, so the test waits before editing.
        waitUntil { v.findViewById<TextView>(R.id.selectCategoryTV).text.isNotEmpty() }
        v.findViewById<EditText>(R.id.sessionNameTV).setText("Meal prep, week two")
        v.findViewById<View>(R.id.savePBT).performClick()
        waitUntil { session(400).get("name").asString == "Meal prep, week two" }
        // Fields the edit left alone keep their values; the price is still 15.
        assertEquals(15.0, session(400).get("price").asDouble, 0.0)
    }

    @Test
    fun deletingRemovesTheTappedSession() {
        // A past session sorts after the upcoming one in the list, though the server sends it first.
        sessions().add(session(400).deepCopy().apply { addProperty("id", 401); addProperty("name", "Last month's class"); add("_attendees", JsonArray()) })
        // 30 days back, that is −43,200 minutes.
        moveSession(401, -30 * 24 * 60)
        session(400).add("_attendees", JsonArray())
        logIn()
        val (a, list) = openSessions()
        // Row 0 is the upcoming session, even though the server sends the past one first.
        assertEquals("Meal prep workshop", list.row(0).findViewById<TextView>(R.id.sessionNameTV).text.toString())
        list.row(0).findViewById<View>(R.id.deleteIV).performClick(); idle()
        val confirm = a.top(R.id.frame_otherProfile).childFragmentManager.fragments.filterIsInstance<DialogBottomSheetFragment>().single()
        confirm.requireView().findViewById<View>(R.id.submitBT).performClick()
        waitUntil { list.adapter!!.itemCount == 1 }
        // Only the tapped row is gone on the server; the past session is left.
        assertEquals(listOf(401), sessions().map { it.get("id").asInt })
        assertEquals("Last month's class", list.row(0).findViewById<TextView>(R.id.sessionNameTV).text.toString())
    }

    @Test
    fun aTurnedListClosesItsOpenSheetAndOnlyTheNewOneFollowsPostingApproval() {
        logIn()
        val (a, list) = openSessions()
        // Opens the delete confirmation sheet, so that it is open when the device turns.
        list.row(0).findViewById<View>(R.id.deleteIV).performClick(); idle()
        val turned = a.rotated()
        assertTrue(turned.top(R.id.frame_otherProfile).childFragmentManager.fragments.none { it is DialogBottomSheetFragment })
        // The admin stops the expert's posting (push 15) after the old screen is gone.
        server.state().notify(server.state().expertByEmail("expert@valvovo.test").get("id").asInt, 15, "Posting paused", "", null)
        // Copies the data of the last push the server queued into a Bundle of strings, the form in
        // which the message service receives it.
        val push = Bundle().apply { server.state().pushOutbox.last().getAsJsonObject("data").entrySet().forEach { putString(it.key, it.value.asString) } }
        // A message service is built and given the message directly, and idle() runs whatever it
        // posts to the main thread.
        Robolectric.buildService(MyFirebaseInstanceIdService::class.java).create().get().onMessageReceived(RemoteMessage(push)); idle()
        // The banner shows and the add button hides on the turned screen, the only one still in
        // place.
        assertEquals(View.VISIBLE, turned.findViewById<View>(R.id.accountverifyRL).visibility)
        assertEquals(View.GONE, turned.findViewById<View>(R.id.addSessionTV).visibility)
    }

    @Test
    fun sessionWithAttendeesIsNotDeleted() { // the server's check, from the session's details
        logIn()
        val a = openDetail()
        waitUntil { a.findViewById<TextView>(R.id.sessionNameTV).text.isNotEmpty() }
        // The seeded session has an attendee, so edit and delete are hidden.
        assertEquals(View.GONE, a.findViewById<View>(R.id.llEditDelete).visibility)
        session(400).add("_attendees", JsonArray())
        val editable = openDetail()
        // With its attendees emptied, a newly opened details screen shows edit and delete.
        waitUntil { editable.findViewById<View>(R.id.llEditDelete).visibility == View.VISIBLE }
        // The attendee is added after the screen has loaded, so delete is still offered but the
        // server refuses it.
        session(400).getAsJsonArray("_attendees").add(JsonObject().apply { addProperty("displayed_name", "Late booker") })
        editable.findViewById<View>(R.id.deleteRL).performClick(); idle()
        editable.top().childFragmentManager.fragments.filterIsInstance<DialogBottomSheetFragment>().single()
            .requireView().findViewById<View>(R.id.submitBT).performClick()
        // The toast carries the server's refusal text word for word.
        waitUntil { toast() == "People have enrolled in this session, so it can't be deleted" }
        // The screen stays open and the session row is kept.
        assertFalse(editable.isFinishing)
        assertEquals(1, sessions().size)
    }

    @Test
    fun detailsShowTheSessionAndItsAttendees() {
        logIn()
        val a = openDetail()
        waitUntil { a.findViewById<TextView>(R.id.sessionNameTV).text == "Meal prep workshop" }
        // The price shows with a space after the symbol and one decimal place.
        assertEquals("$ 15.0", a.findViewById<TextView>(R.id.sessionPriceTV).text.toString())
        assertEquals("1 " + a.getString(R.string.attendees), a.findViewById<TextView>(R.id.attendeesTV).text.toString())
        assertEquals(1, a.findViewById<RecyclerView>(R.id.attendessRC).adapter!!.itemCount)
        assertEquals(a.getString(R.string.upcoming), a.findViewById<TextView>(R.id.statusTV).text.toString())
        // The join button stays hidden for a session that has not started yet.
        assertEquals(View.GONE, a.findViewById<View>(R.id.sessionJoinBT).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.ivShare).visibility) // deep links are off in the seed
    }

    @Test
    fun sharingAnUpcomingSessionBuildsItsEventLink() {
        // The domain and deep-link settings are changed before logIn, which fetches the config
        // they belong to.
        server.state().setConfig("domain", "app.valvovo.test")
        server.state().setConfig("community_deeplinks_config", JsonParser.parseString("""{"is_enabled":true,
            "dynamic_link":"https://links.valvovo.test","ios_bundle_id":"ios.app","android_package_name":"com.dietbuddy.expert"}"""))
        logIn()
        val a = openDetail()
        waitUntil { a.findViewById<View>(R.id.ivShare).visibility == View.VISIBLE }
        a.findViewById<View>(R.id.ivShare).performClick()
        // The progress dialog is open while the link is being made; sharedDeepLink then checks
        // that it has closed.
        assertTrue(DottedProgressDialog.dottedProgressDialog.isShowing)
        assertEquals("https://app.valvovo.test/events/400", a.sharedDeepLink())
    }

    @Test
    fun startingALiveSessionOpensItsRoom() {
        // A start ten minutes ago makes the session live, so join shows.
        moveSession(400, -10)
        logIn()
        val zoom = openDetail()
        waitUntil { zoom.findViewById<View>(R.id.sessionJoinBT).visibility == View.VISIBLE }
        zoom.findViewById<View>(R.id.sessionJoinBT).performClick()
        // The room link is opened as the data of the started activity.
        assertEquals("https://zoom.example/j/400", shadowOf(zoom).nextStartedActivity.dataString)

        // A chat SDK room: the call goes to the chat SDK and the expert's entry is marked.
        session(400).addProperty("room_type", 1)
        val call = openDetail()
        waitUntil { call.findViewById<View>(R.id.sessionJoinBT).visibility == View.VISIBLE }
        call.findViewById<View>(R.id.sessionJoinBT).performClick()
        // The server must first mark the room as created for this session.
        waitUntil { session(400).get("room_created").asBoolean }
        var room: Intent? = null
        // room is set inside the wait, so the loop keeps polling until an activity has been
        // started.
        waitUntil { room = shadowOf(call).nextStartedActivity; room != null }
        assertEquals("https://meet.calls.example/room-400", room!!.getStringExtra("room"))
        // The started service's transaction id is "call_link" followed by the room's id.
        assertEquals("call_linkroom-400", call.nextService()!!.getStringExtra("transaction_id"))
    }
}

/*
 * Tests the chat reached from the app's own screens: the inbox, a booking's conversation, an
 * uploaded file and the calls started from bookings. Test data is changed directly in the
 * backend's and chat server's state before chatHome logs in, so every screen loads the changed
 * data. Each step builds the next activity from the intent the previous one started.
 * Conversations, messages and call rooms are checked on the chat server as well as on screen.
 */
package com.valvovo.merchant.chat

import android.app.ActivityManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eltabex.activities.FuguChatActivity
import com.eltabex.confcall.OngoingCallService
import com.eltabex.utils.filePicker.UploadingService
import com.google.gson.JsonObject
import com.valvovo.merchant.AppTest
import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.homeTab.booking.BookingItemAdapter
import com.valvovo.merchant.homeTab.openNext
import com.valvovo.merchant.row
import com.valvovo.merchant.nextService
import com.valvovo.merchant.start
import org.jitsi.meet.sdk.JitsiMeetActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.URL
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The chat inbox, a conversation with a customer and a call, opened from the app. */
class ChatTest : AppTest() {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun chatTabOpensInboxAndAConversation() {
        val home = chatHome()
        home.findViewById<View>(R.id.chatRL).performClick(); idle()
        val inbox = start(shadowOf(home).nextStartedActivity, com.eltabex.activities.HomeActivity::class.java)
        waitUntil { rows(inbox).isNotEmpty() }
        val titles = rows(inbox).map { it.first }
        // The inbox holds all three seeded customers' conversations.
        assertTrue(titles.toString(), titles.containsAll(listOf("Alex Rivera", "Sam Lee", "Priya Das")))
        // The first row of that customer with a non-empty subtitle shows their last message.
        assertEquals("Thanks for the session! Could you send the meal plan?", rows(inbox).first { it.first.startsWith("Alex") && it.second.isNotEmpty() }.second)

        val list = inbox.findViewById<RecyclerView>(com.eltabex.R.id.recycler_view)
        list.row(titles.indexOf("Sam Lee")).performClick()
        val opened = shadowOf(inbox).nextStartedActivity
        assertEquals(FuguChatActivity::class.java.name, opened.component!!.className)
        // The conversation is passed serialized as a string extra, and the check only looks for
        // its channel id in it.
        assertTrue(opened.getStringExtra("conversation")!!.contains("7002"))
    }

    @Test
    fun bookingChatSendsAndReceivesMessages() {
        // Removing 7004 means the booking's conversation must be created anew on the chat server.
        chat.state().conversations.remove(7004)
        server.state().table("bookings").first { it.get("transaction_id").asInt == 503 }.addProperty("appointment_room_type", 1)
        val home = chatHome()
        // The Home tab's upcoming and ongoing bookings.
        val list = home.findViewById<RecyclerView>(R.id.bookingRV)
        // The Home tab shows three bookings in its list.
        waitUntil { list.adapter?.itemCount == 3 }
        // The row is found by transaction id, so it does not depend on list order.
        val at = (list.adapter as BookingItemAdapter).bookingList.indexOfFirst { it.transactionId == 503 }
        list.row(at).findViewById<View>(R.id.startChatTV).performClick()
        val chatScreen = start(shadowOf(home).nextStartedActivity, FuguChatActivity::class.java)

        // The conversation of the booking is opened on the chat server with its customer.
        waitUntil { chat.state().conversations.values.any { it.get("transaction_id").asString == "300_503" } }
        val channel = chat.state().conversations.values.first { it.get("transaction_id").asString == "300_503" }
        assertEquals(9003, channel.get("user_id").asInt)
        val id = channel.get("channel_id").asInt
        // The screen has the conversation once its loader is gone, as a user waits for it.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing != true }

        // The spaces on both sides are trimmed off: the server receives "See you at 5".
        chatScreen.findViewById<EditText>(com.eltabex.R.id.etMessage).setText("  See you at 5  ")
        chatScreen.findViewById<View>(com.eltabex.R.id.ivSend).performClick()
        waitUntil { chat.state().messages(id).any { it.get("message").asString == "See you at 5" } }
        // The input is cleared after sending.
        assertEquals("", chatScreen.findViewById<EditText>(com.eltabex.R.id.etMessage).text.toString())
        waitUntil { rows(chatScreen).any { it.second == "See you at 5" } }

        // A message from the customer is added on the server side, and the open screen shows it
        // live.
        chat.state().addCustomerMessage(id, "Great, thanks!")
        waitUntil { rows(chatScreen).any { it.first == "Priya Das" && it.second == "Great, thanks!" } }
        // Read on the open conversation, it is not counted unread when the user goes back to the inbox.
        waitUntil { channel.get("_unread").asInt == 0 }
        chatScreen.finish()
        // A new inbox is built explicitly because finish() does not bring back an earlier screen
        // under Robolectric.
        val inbox = start(Intent(home, com.eltabex.activities.HomeActivity::class.java), com.eltabex.activities.HomeActivity::class.java)
        waitUntil { rows(inbox).isNotEmpty() }
        assertTrue(rows(inbox).toString(), rows(inbox).any { it.first == "Priya Das" })
    }

    @Test
    fun aFileSentInAConversationIsUploadedAndShown() {
        val chatScreen = attachFile(chatHome(), "meal-plan.txt", "Oats, lentils")
        // Before the upload, the row shows the file name followed by a status in parentheses.
        assertTrue(rows(chatScreen).last().second.startsWith("meal-plan.txt ("))

        // UploadingService, started by the screen, uploads it; the screen, on top (as the device
        // reports its task), then sends the message with the file's address.
        shadowOf(chatScreen.getSystemService(ActivityManager::class.java)).setTasks(listOf(ActivityManager.RunningTaskInfo().apply {
            topActivity = chatScreen.componentName
        }))
        Robolectric.buildService(UploadingService::class.java, chatScreen.nextService()).create().startCommand(0, 1)
        // The message counts as sent once it carries a url beside its file name.
        waitUntil { chat.state().messages(7003).any { it.get("file_name")?.asString == "meal-plan.txt" && it.has("url") } }
        val url = chat.state().messages(7003).first { it.get("file_name")?.asString == "meal-plan.txt" }.get("url").asString
        // The file is fetched back from that URL, which shows the upload kept its content.
        assertEquals("Oats, lentils", URL(url).readText())
        // Once sent, the row shows only the file name.
        waitUntil { rows(chatScreen).last().second == "meal-plan.txt" }
    }

    @Test
    fun joiningABookingCallOpensTheCallScreen() {
        // A chat-room booking: the backend gives it its call link.
        server.state().table("bookings").first { it.get("transaction_id").asInt == 503 }.addProperty("appointment_room_type", 1)
        // The conversation gets a room with video and audio enabled.
        chat.state().conversation(7004).add("room", JsonObject().apply {
            addProperty("room_unique_id", "room-503"); addProperty("is_video_enabled", 1); addProperty("is_audio_enabled", 1)
        })
        chatHome()
        // Opens booking 503's detail screen in its reschedule form through the app's screen
        // router.
        val a = openNext(Keys.SCREEN_TYPES.BOOKING_DETAIL, Bundle().apply { putInt("booking_id", 503); putString("booking_type", "reschedule") })
        // The scroll view becomes visible once the booking has loaded.
        waitUntil { a.findViewById<View>(R.id.nestedScrollView).visibility == View.VISIBLE }
        a.findViewById<View>(R.id.chatButtonTV).performClick()
        var call: Intent? = null
        waitUntil { call = shadowOf(a).nextStartedActivity; call != null }
        assertEquals(JitsiMeetActivity::class.java.name, call!!.component!!.className)
        val service = a.nextService()!!
        assertEquals(OngoingCallService::class.java.name, service.component!!.className)
        // The service's transaction_id is "call_link" joined to the room id.
        assertEquals("call_linkroom-503", service.getStringExtra("transaction_id"))
        assertEquals("7004", service.getStringExtra("channel_id"))
        val screen = Robolectric.buildActivity(JitsiMeetActivity::class.java, call).setup().get()
        val shown = (screen.window.decorView as android.view.ViewGroup).let { texts(it) }
        // The call screen shows the call URL, whose last segment is the room id.
        assertTrue(shown.toString(), shown.contains("https://meet.calls.example/room-503"))
    }

    @Test
    fun joiningAnOngoingSessionStartsItsChatCall() {
        val bookings = server.state().table("bookings")
        // Booking 504 is a deep copy of 503, so changing its fields leaves 503 as it was.
        bookings.add(bookings.first { it.get("transaction_id").asInt == 503 }.deepCopy().apply {
            addProperty("transaction_id", 504); addProperty("booking_type", 2); addProperty("session_id", 400); addProperty("room_type", 1)
            add("first_joinees", com.google.gson.JsonArray().apply { add("") })
        })
        val home = chatHome()
        val list = home.findViewById<RecyclerView>(R.id.bookingRV)
        // With the added booking, the list holds four entries.
        waitUntil { list.adapter?.itemCount == 4 }
        val at = (list.adapter as BookingItemAdapter).bookingList.indexOfFirst { it.transactionId == 504 }
        list.row(at).findViewById<View>(R.id.startChatTV).performClick()
        var call: Intent? = null
        waitUntil { call = shadowOf(home).nextStartedActivity; call != null }
        assertEquals(JitsiMeetActivity::class.java.name, call!!.component!!.className)
        // The room address is built from session id 400, not from the transaction id.
        assertEquals("https://meet.calls.example/room-400", call!!.getStringExtra("room"))
        // Joining records a start time on conversation 7100's room.
        assertTrue(chat.state().conversation(7100).getAsJsonObject("room").has("started_at"))
        assertEquals("400", home.nextService()!!.getStringExtra("transaction_id"))
    }

    /**
     * Unlike StartApp's version, hidden and blank texts are kept, so this lists every TextView in
     * the tree.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}

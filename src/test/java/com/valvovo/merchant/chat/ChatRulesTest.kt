/*
 * Tests the chat core's rules across push handling, unread counts, how a chat opens and file-type
 * refusal. Pushes are delivered by calling the app's messaging service directly with a
 * RemoteMessage, and the notification's content intent is replayed into HomeActivity. Screens are
 * built from the intents the previous screen started, and each check is made against both the rows
 * on screen and the chat server's recorded state. The last test sets up a failed SDK login on
 * purpose and checks that the chat entry points then start nothing, or start the agent list.
 */
package com.valvovo.merchant.chat

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.eltabex.HippoApplication
import com.eltabex.HippoConfig
import com.eltabex.activities.AgentListActivity
import com.eltabex.activities.FuguChatActivity
import com.eltabex.utils.filePicker.UploadingService
import com.google.firebase.messaging.RemoteMessage
import com.valvovo.merchant.AppTest
import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.fcm.MyFirebaseInstanceIdService
import com.valvovo.merchant.homeTab.app
import com.valvovo.merchant.logIn
import com.valvovo.merchant.homeTab.openHome
import com.valvovo.merchant.row
import com.valvovo.merchant.nextService
import com.valvovo.merchant.start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The chat core's rules: its login, pushes, unread counts, where a chat opens and a refused file. */
class ChatRulesTest : AppTest() {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun chatPushIsShownAndOpensItsConversation() {
        logIn()
        // The service is created but never started; onMessageReceived is called on it directly.
        val service = Robolectric.buildService(MyFirebaseInstanceIdService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("channelId", "7003"); putString("title", "Alex Rivera"); putString("message", "Are you free at 5?")
        }))
        // The notification is posted under the channel's id, 7003.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(7003)
        assertEquals("Alex Rivera", shadowOf(shown).contentTitle)
        assertEquals("Are you free at 5?", shadowOf(shown).contentText)

        // Tapped: the launcher hands the push's fields on to HomeActivity (SplashFragment's arguments).
        val tap = shadowOf(shown.contentIntent).savedIntent
        // HomeActivity receives the push's extras exactly as the notification's content intent
        // carries them.
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java).putExtras(tap.extras!!)).setup().get()
        // The conversation is requested right away, before the SDK login has finished.
        val open = shadowOf(home).nextStartedActivity
        assertEquals(FuguChatActivity::class.java.name, open.component!!.className)
        // Building the chat screen only after the SDK has a token matches what happens on a
        // device.
        waitUntil { HippoApplication.getInstance().userData?.accessToken != null }
        val chatScreen = start(open, FuguChatActivity::class.java)
        waitUntil { rows(chatScreen).isNotEmpty() }
        assertEquals("Alex Rivera", rows(chatScreen)[0].first)

        // Blank text is not sent.
        chatScreen.findViewById<EditText>(com.eltabex.R.id.etMessage).setText("   ")
        chatScreen.findViewById<View>(com.eltabex.R.id.ivSend).performClick(); idle()
        // Both the screen and the server still hold only the one seeded message.
        assertEquals(1, rows(chatScreen).size)
        assertEquals(1, chat.state().messages(7003).size)
    }

    @Test
    fun inboxCountsUnreadMessagesAndMarksClosedConversations() {
        // The server marks conversation 7002 as status 2 before the inbox loads it.
        chat.state().conversation(7002).addProperty("status", 2)
        val home = chatHome()
        home.findViewById<View>(R.id.chatRL).performClick(); idle()
        // The controller is kept, not just the activity, so the test can pause and resume it
        // later.
        val inbox = Robolectric.buildActivity(com.eltabex.activities.HomeActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        waitUntil { rows(inbox.get()).isNotEmpty() }
        val titles = rows(inbox.get()).map { it.first }
        // An unread count appears after the title in parentheses, and a closed conversation's
        // title has the closed label appended after a middle dot.
        assertTrue(titles.toString(), titles.contains("Alex Rivera (1)"))
        assertTrue(titles.toString(), titles.contains("Sam Lee · " + inbox.get().getString(com.eltabex.R.string.hippo_closed)))

        // Reading the conversation clears its count, seen when the inbox shows again.
        inbox.get().findViewById<RecyclerView>(com.eltabex.R.id.recycler_view).row(titles.indexOf("Alex Rivera (1)")).performClick()
        val chatScreen = start(shadowOf(inbox.get()).nextStartedActivity, FuguChatActivity::class.java)
        waitUntil { rows(chatScreen).isNotEmpty() }
        // Pausing and resuming makes the inbox reload the list, which is now read.
        inbox.pause().resume()
        waitUntil { rows(inbox.get()).none { it.first.contains("(1)") } }
    }

    @Test
    fun aFileOfATypeTheChatRefusesIsNotSent() {
        val chatScreen = attachFile(chatHome(), "plan.docx", "draft")
        // UploadingService is started with the intent the screen asked for, with flags 0 and start
        // id 1.
        Robolectric.buildService(UploadingService::class.java, chatScreen.nextService()).create().startCommand(0, 1)
        val notSent = chatScreen.getString(com.eltabex.R.string.hippo_not_sent)
        // The refused file stays on screen, its name followed by the not-sent label.
        waitUntil { rows(chatScreen).last().second == "plan.docx ($notSent)" }
        assertEquals("This file type is not allowed", ShadowToast.getTextOfLatestToast())
        // Only the seeded message is on the server.
        assertEquals(1, chat.state().messages(7003).size)
    }

    @Test
    fun chatOpensOnlyAfterItsLoginAndForAKnownChannel() {
        // A different key on the chat server's business makes the SDK's login fail, so userData
        // stays null.
        chat.state().business.addProperty("app_secret_key", "another-business")
        logIn()
        val home = openHome()
        // A fixed two-second wait is used because the test expects nothing to happen, and
        // waitUntil can only wait for a condition to become true.
        val end = System.currentTimeMillis() + 2000
        while (System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        assertNull(HippoApplication.getInstance().userData)
        home.findViewById<View>(R.id.chatRL).performClick(); idle()
        assertNull(shadowOf(home).nextStartedActivity)

        // With no login, opening channel 0 starts nothing.
        HippoConfig.getInstance().openDirectChannel(home, 0)
        assertNull(shadowOf(home).nextStartedActivity)
        // Without a transaction id the agent list opens instead of a conversation.
        HippoConfig.getInstance().openConversationFor(home, "9003", "Priya Das")
        val list = shadowOf(home).nextStartedActivity
        assertEquals(AgentListActivity::class.java.name, list.component!!.className)
        assertEquals("Priya Das", list.getStringExtra("title"))
        assertEquals("9003", list.getStringExtra("user_unique_key"))
    }
}

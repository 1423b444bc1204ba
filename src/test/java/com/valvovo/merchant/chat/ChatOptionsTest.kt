/*
 * Tests the options an agent has inside an open conversation, the prescription form and the card
 * payment screen. Each test goes through the SDK's screens by taking the intent the previous
 * screen started and building the next activity from it. After each step, waitUntil polls the chat
 * server's recorded state and the screens. laterTap must come before any tap that the SDK's
 * two-second guard would otherwise drop, and confirm presses the positive button of whatever
 * dialog appeared last.
 */
package com.valvovo.merchant.chat

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eltabex.HippoApplication
import chat.State
import com.eltabex.utils.androidtagview.TagContainerLayout
import com.eltabex.PrescriptionModule.CustomFieldsPrescriptionActivity
import com.eltabex.activities.ChannelInfoActivity
import com.eltabex.activities.FuguChatActivity
import com.eltabex.activities.ImageDisplayActivity
import com.eltabex.activities.MediaListActivity
import com.eltabex.activities.PaymentViewActivity
import com.eltabex.activities.PlansActivity
import com.eltabex.model.Image
import com.google.gson.JsonObject
import com.stripe.android.view.CardMultilineWidget
import com.valvovo.merchant.AppTest
import com.valvovo.merchant.R
import com.valvovo.merchant.logIn
import com.valvovo.merchant.homeTab.openHome
import com.valvovo.merchant.row
import com.valvovo.merchant.start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** An open conversation's agent options, a prescription, and the card screen. */
class ChatOptionsTest : AppTest() {

    /**
     * Runs the main looper's pending tasks once, without waiting for anything.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Home › Chat › the inbox's conversation 7003 (Alex Rivera's, with his unread message), loaded. */
    private fun openConversation(): FuguChatActivity {
        val home = chatHome()
        // The click posts work; idling lets the home screen start the inbox.
        home.findViewById<View>(R.id.chatRL).performClick(); idle()
        val inbox = start(shadowOf(home).nextStartedActivity, com.eltabex.activities.HomeActivity::class.java)
        waitUntil { rows(inbox).isNotEmpty() }
        // The row is found by its title, the seeded customer's name with its unread count of one.
        // If no title matches, the index is -1, row finds no holder and the test fails.
        inbox.findViewById<RecyclerView>(com.eltabex.R.id.recycler_view).row(rows(inbox).indexOfFirst { it.first.startsWith("Alex Rivera (1)") }).performClick()
        val chatScreen = start(shadowOf(inbox).nextStartedActivity, FuguChatActivity::class.java)
        waitUntil { rows(chatScreen).isNotEmpty() }
        return chatScreen
    }

    /**
     * The chat SDK drops a tap within 2 s of the last one it took (Utils.preventMultipleClicks);
     * its clock is the device's uptime, and its last tap is a process-wide static, which a new
     * process starts at 0 but which outlives a test here.
     */
    private fun laterTap() {
        // The field is static, so the object passed to setLong is null.
        com.eltabex.utils.Utils::class.java.getDeclaredField("mLastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        // Three seconds exceeds the two-second window, so the next tap is counted as if the last
        // one were long past.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
    }

    private fun confirm() {
        // The dialog is created by posted work, so the looper is idled before the latest one is
        // fetched; a dialog that is not an AlertDialog fails the cast.
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun agentOptionsShowTheCustomerAndCloseTheConversation() {
        val chatScreen = openConversation()
        // Menu item 302 opens the conversation's ChannelInfoActivity, which the next line builds.
        shadowOf(chatScreen).clickMenuItem(302)
        val info = start(shadowOf(chatScreen).nextStartedActivity, ChannelInfoActivity::class.java)
        val email = info.findViewById<TextView>(com.eltabex.R.id.etCustomerEmail)
        // The customer's email is filled in only after the info screen's request returns.
        waitUntil { email.text.toString() == "alex@customer.test" }
        email.performClick()
        // Tapping the email starts a chooser; the mail intent is read from inside it.
        val mail = shadowOf(info).nextStartedActivity.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        assertEquals("mailto", mail.data!!.scheme)
        // The address is everything after the mailto: scheme.
        assertEquals("alex@customer.test", mail.data!!.schemeSpecificPart)

        val close = info.findViewById<TextView>(com.eltabex.R.id.tvCloseConversation)
        assertEquals(info.getString(com.eltabex.R.string.close_conversation), close.text.toString())
        close.performClick(); confirm()
        // The test checks the server's copy first and then the screen, because the screen finishes
        // only after the server has answered.
        waitUntil { chat.state().conversation(7003).get("status").asInt == 2 }
        waitUntil { info.isFinishing }
        // After closing, the info screen returns result code 2 to the conversation.
        assertEquals(2, shadowOf(info).resultCode)
    }

    @Test
    fun agentIsAssignedAndAClosedConversationReopened() { // the agent options' branches
        // The server holds the conversation as status 2 before any screen loads, so the same
        // button offers reopen instead.
        chat.state().conversation(7003).addProperty("status", 2)
        val chatScreen = openConversation()
        shadowOf(chatScreen).clickMenuItem(302)
        val intent = shadowOf(chatScreen).nextStartedActivity
        val info = start(intent, ChannelInfoActivity::class.java)
        val close = info.findViewById<TextView>(com.eltabex.R.id.tvCloseConversation)
        assertEquals(info.getString(com.eltabex.R.string.reopen_conversation), close.text.toString())
        close.performClick(); confirm()
        // Reopening sets status 1 and the screen returns result code 1.
        waitUntil { chat.state().conversation(7003).get("status").asInt == 1 }
        waitUntil { info.isFinishing }
        assertEquals(1, shadowOf(info).resultCode)

        // The picker leaves out the agent the conversation already has.
        val again = start(intent, ChannelInfoActivity::class.java)
        again.findViewById<View>(com.eltabex.R.id.tvAssignConversation).performClick()
        var agents: RecyclerView? = null
        // The agent dialog appears only after its list loads, so each round idles and looks the
        // dialog up again instead of holding an earlier one.
        waitUntil { idle(); agents = ShadowDialog.getLatestDialog()?.findViewById(com.eltabex.R.id.rvAgents); (agents?.adapter?.itemCount ?: 0) > 0 }
        // Exactly one agent remains once the current one is excluded.
        assertEquals(1, agents!!.adapter!!.itemCount)
        val picker = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, picker.findViewById<View>(com.eltabex.R.id.tvSavedData).visibility)
        assertEquals(View.GONE, picker.findViewById<View>(com.eltabex.R.id.no_data_found).visibility)
        agents!!.row(0).performClick(); confirm()
        // Assigning sets agent_id to 102 on the server, and the screen returns result code 3.
        waitUntil { chat.state().conversation(7003).get("agent_id").asInt == 102 }
        waitUntil { again.isFinishing }
        assertEquals(3, shadowOf(again).resultCode)
    }

    @Test
    fun mediaListsTheConversationsFilesAndOpensAnImage() {
        // An incoming message with an image_url pointing at the chat server's file route.
        chat.state().messages.getValue(7003).add(JsonObject().apply {
            addProperty("channel_id", 7003); addProperty("user_id", 9001); addProperty("message_type", 10); addProperty("muid", "img-1")
            addProperty("image_url", "http://127.0.0.1:${chat.port()}/chat-files/1/plate.jpg"); addProperty("file_name", "plate.jpg")
        })
        // The PDF's bytes are stored at the path its message's url names, so the SDK's download of
        // it gets content.
        chat.state().files["2/plan.pdf"] = State.File("application/pdf", "%PDF-1.4".toByteArray())
        chat.state().messages.getValue(7003).add(JsonObject().apply {
            addProperty("channel_id", 7003); addProperty("user_id", 9001); addProperty("message_type", 11); addProperty("muid", "pdf-1")
            addProperty("url", "http://127.0.0.1:${chat.port()}/chat-files/2/plan.pdf"); addProperty("file_name", "plan.pdf")
        })
        val chatScreen = openConversation()
        shadowOf(chatScreen).clickMenuItem(302)
        val info = start(shadowOf(chatScreen).nextStartedActivity, ChannelInfoActivity::class.java)
        // The conversation's tag, as the chat server holds it.
        val tags = info.findViewById<TagContainerLayout>(com.eltabex.R.id.tagLayout)
        // Waits until the tag list is shown and holds a single tag.
        waitUntil { tags.visibility == View.VISIBLE && tags.childCount == 1 }
        assertEquals("Follow-up", (tags.getChildAt(0) as TextView).text.toString())
        info.findViewById<View>(com.eltabex.R.id.tvmedia).performClick()
        val media = start(shadowOf(info).nextStartedActivity, MediaListActivity::class.java)
        val grid = media.findViewById<RecyclerView>(com.eltabex.R.id.sharedMediaRV)
        // Two entries, one for each message added above.
        waitUntil { grid.adapter?.itemCount == 2 }
        // Coming right after the info screen's taps, this click would fall inside the SDK's
        // two-second window without the reset.
        laterTap()
        // Position 1 is the image message, as the URL check below confirms; position 0 is the PDF.
        grid.row(1).findViewById<View>(com.eltabex.R.id.llParent).performClick()
        val image = shadowOf(media).nextStartedActivity
        assertEquals(ImageDisplayActivity::class.java.name, image.component!!.className)
        assertEquals("http://127.0.0.1:${chat.port()}/chat-files/1/plate.jpg", (image.getSerializableExtra("image") as Image).url)
        // The PDF is downloaded, then handed to a viewer through the FileProvider the app gives the SDK.
        grid.row(0).findViewById<View>(com.eltabex.R.id.llParent).performClick()
        var viewer: android.content.Intent? = null
        // The viewer intent is started only after the download finishes, so the test polls for it.
        waitUntil { viewer = shadowOf(media).nextStartedActivity; viewer != null }
        assertEquals(android.content.Intent.ACTION_VIEW, viewer!!.action)
        assertEquals("com.dietbuddy.expert.provider", viewer!!.data!!.authority)
    }

    @Test
    fun prescriptionNeedsEveryFieldAndIsSent() {
        val chatScreen = openConversation()
        // Menu item 303 leads to the prescription form, whose start is asynchronous, hence the
        // poll.
        shadowOf(chatScreen).clickMenuItem(303)
        var next: android.content.Intent? = null
        waitUntil { next = shadowOf(chatScreen).nextStartedActivity; next != null }
        val form = start(next!!, CustomFieldsPrescriptionActivity::class.java)
        val fields = form.findViewById<LinearLayout>(com.eltabex.R.id.llCustomFields)
        assertEquals(3, fields.childCount)
        // Every field row is a ViewGroup whose second child is the EditText.
        fun input(i: Int) = (fields.getChildAt(i) as ViewGroup).getChildAt(1) as EditText
        fun submit() {
            // Each submit follows the previous one in well under two seconds, so the tap guard is
            // reset every time.
            laterTap()
            form.findViewById<Button>(com.eltabex.R.id.btnSubmit).performClick(); idle()
        }
        // Fields are checked in order and the first empty one is reported: with only the first
        // field filled, the toast names the meal plan field, and with two filled it names the
        // reference field.
        input(0).setText("Low iron")
        submit()
        assertEquals("Meal plan cannot be empty", ShadowToast.getTextOfLatestToast())
        input(1).setText("Spinach & lentils")
        submit()
        assertEquals("Reference cannot be empty", ShadowToast.getTextOfLatestToast())
        // No request reaches the server while any field is empty.
        assertTrue(chat.state().prescriptions.isEmpty())

        input(2).setText("https://example.org/iron")
        submit()
        waitUntil { form.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        // Exactly one prescription is recorded; single() fails on zero or more than one.
        val sent = chat.state().prescriptions.single()
        assertEquals(7003, sent.get("channel_id").asInt)
        val attrs = sent.getAsJsonObject("custom_attributes")
        assertEquals("Spinach & lentils", attrs.get("Meal_plan").asString)
        // The reference URL is sent wrapped in an HTML link that opens in a new target.
        assertEquals("<a target=\"_blank\" href=\"https://example.org/iron\">https://example.org/iron</a>", attrs.get("Reference").asString)
        // The server sends it in the conversation, and it shows there live.
        waitUntil { rows(chatScreen).any { it.second == "Prescription" } }
    }

    @Test
    fun cardScreenTakesOnlyAValidCardToTheCardService() {
        // The same steps as chatHome, written out in full.
        logIn()
        val home = openHome()
        waitUntil { HippoApplication.getInstance().userData?.accessToken != null }
        // Home, Chat tab, the inbox's plans entry.
        home.findViewById<View>(R.id.chatRL).performClick(); idle()
        val inbox = start(shadowOf(home).nextStartedActivity, com.eltabex.activities.HomeActivity::class.java)
        shadowOf(inbox).clickMenuItem(304)
        val plans = start(shadowOf(inbox).nextStartedActivity, PlansActivity::class.java)
        // From the plans screen, the action button opens the card screen.
        plans.findViewById<View>(com.eltabex.R.id.btnAction).performClick()
        val pay = start(shadowOf(plans).nextStartedActivity, PaymentViewActivity::class.java)
        val widget = pay.findViewById<CardMultilineWidget>(com.eltabex.R.id.card_multiline_widget)
        fun type(number: String, expiry: String, cvc: String) {
            (0..2).forEach { (widget.getChildAt(it) as EditText).setText(listOf(number, expiry, cvc)[it]) }
            pay.findViewById<View>(com.eltabex.R.id.btnCard).performClick(); idle()
        }
        type("4242424242424241", "12/40", "123") // fails the card number check
        type("4242424242424242", "12/19", "123") // expired
        // Neither invalid card produced any toast, so both were rejected on the screen itself.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        type("4242424242424242", "12/40", "123")
        // Card tokens come from Stripe's servers: the stand-in takes no payment.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Card payments are not available", ShadowToast.getTextOfLatestToast())
        // The screen stays open and the chat server records no payment.
        assertFalse(pay.isFinishing)
        assertTrue(chat.state().payments.isEmpty())
    }
}

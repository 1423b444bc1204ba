/*
 * Robolectric tests for the Account card of the profile and the screens it opens. Each test logs
 * in, opens the Account screen, clicks through its views, and then checks two things: what the app
 * shows (rows, toasts, visibility, started activities) and the expert record that server.state()
 * holds. Network answers arrive asynchronously, so waitUntil polls for their effects. A check that
 * follows a purely local step asserts at once. open() must run first because it assigns the
 * activity that every view lookup reads.
 */
package com.valvovo.merchant.profile

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.valvovo.merchant.AppTest
import com.valvovo.merchant.logIn
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Prefs
import com.valvovo.merchant.WebViewActivity
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.loginSignup.LoginSignUpActivity
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.valvovo.merchant.start
import com.valvovo.merchant.row

/** The Profile's Account card (SettingFragment) and the screens it opens. */
class SettingsTest : AppTest() {

    /**
     * Assigned only by open(), which passwordScreen also calls; reading emails or any view before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var a: OtherProfileScreenActivity
    /**
     * A getter rather than a stored value, so every access looks the list up again in the current
     * activity.
     */
    private val emails get() = a.findViewById<RecyclerView>(R.id.emailRV)

    /**
     * Reads the live server record on each call, so it reflects changes made after the screen
     * opened, and it is null once the account is deleted.
     */
    private fun me() = server.state().expertByEmail("expert@valvovo.test")
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Returns the most recent toast of the whole test, so a check only proves a new message if the
     * expected text differs from the one before it.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * rows is the number of email rows to wait for: 1 for a fresh account, which lists only its
     * primary address. Waiting for that count makes sure the list has loaded before a test reads
     * it.
     */
    private fun open(rows: Int = 1): SettingFragment {
        logIn()
        a = openProfileScreen(Keys.SCREEN_TYPES.ACCOUNT)
        waitUntil { emails.adapter?.itemCount == rows }
        // The cast throws ClassCastException if the Account screen is not the top fragment.
        return a.top() as SettingFragment
    }

    /**
     * Confirms the newest bottom-sheet dialog hosted by the Account fragment; deleting an email,
     * disconnecting the calendar and deleting the account all ask through it.
     */
    private fun confirm(host: SettingFragment) =
        dialog(host, DialogBottomSheetFragment::class.java).requireView().findViewById<View>(R.id.submitBT).performClick()

    /**
     * Leaves the notification switch as it is and does not wait, so callers check the outcome
     * themselves.
     */
    private fun addEmail(host: SettingFragment, email: String) {
        a.findViewById<View>(R.id.addEmialTV).performClick()
        val sheet = dialog(host, AddEmailFragment::class.java).requireView()
        sheet.findViewById<EditText>(R.id.emailET).setText(email)
        sheet.findViewById<View>(R.id.sendLinkBT).performClick()
    }

    @Test
    fun addEmailListsItAndTheServerKeepsIt() {
        val f = open()
        a.findViewById<View>(R.id.addEmialTV).performClick()
        val sheet = dialog(f, AddEmailFragment::class.java).requireView()
        sheet.findViewById<EditText>(R.id.emailET).setText("billing@valvovo.test")
        sheet.findViewById<SwitchCompat>(R.id.isNotificationSW).isChecked = true
        sheet.findViewById<View>(R.id.sendLinkBT).performClick()
        // Two rows: the primary address plus the one just added.
        waitUntil { emails.adapter!!.itemCount == 2 }
        assertEquals("billing@valvovo.test", emails.row(1).findViewById<TextView>(R.id.emailID).text.toString())
        // Index 1 because the primary address stays first and the new one is appended.
        val row = me().getAsJsonArray("_emails")[1].asJsonObject
        assertEquals("billing@valvovo.test", row.get("address").asString)
        assertTrue(row.get("send_notifications").asBoolean)
    }

    @Test
    fun addEmailRefusesAnEmptyFieldAndAKnownAddress() {
        val f = open()
        // An empty field is refused in the app before any request, so the toast can be asserted
        // without waiting.
        addEmail(f, "")
        assertEquals(a.getString(R.string.enter_your_email_id), toast())
        // This is the primary address, already listed; the server answers with its duplicate
        // message, which arrives later.
        addEmail(f, "expert@valvovo.test")
        waitUntil { toast() == "This email is already added" }
        assertEquals(1, emails.adapter!!.itemCount)
    }

    @Test
    fun deleteEmailDropsTheRowAndTheServerAddress() {
        // Seeded before open() so the list loads with two rows and open(rows = 2) can wait for
        // both.
        server.state().setExpert("expert@valvovo.test", "_emails", JsonParser.parseString("""[
            {"address":"expert@valvovo.test","send_notifications":true,"is_primary_email":true,"confirmed":true},
            {"address":"old@valvovo.test","send_notifications":true,"is_primary_email":false,"confirmed":true}]"""))
        val f = open(rows = 2)
        // The primary row's delete icon is disabled, so only row 1 can be removed.
        assertTrue(!emails.row(0).findViewById<View>(R.id.deleteEmialIV).isEnabled)
        emails.row(1).findViewById<View>(R.id.deleteEmialIV).performClick()
        confirm(f)
        // Asserted without waiting, so the row must drop from the list as soon as the delete is
        // confirmed; the server's copy is checked afterwards.
        assertEquals(1, emails.adapter!!.itemCount)
        waitUntil { me().getAsJsonArray("_emails").size() == 1 }
    }

    @Test
    fun theRowSwitchTurnsNotificationsOffForThatEmail() {
        open()
        val switch = emails.row(0).findViewById<Switch>(R.id.isNotificationSW)
        assertTrue(switch.isChecked)
        // performClick does not set the pressed state that a real touch would, so it is set by
        // hand first.
        switch.isPressed = true
        switch.performClick()
        // The has() check guards the lookup while the record has no _emails array yet.
        waitUntil { me().has("_emails") && !me().getAsJsonArray("_emails")[0].asJsonObject.get("send_notifications").asBoolean }
    }

    private fun passwordScreen(): ChangePasswordFragment {
        open()
        // idle() commits the fragment replacement before top() is read.
        a.findViewById<View>(R.id.changePasswordTV).performClick(); idle()
        return a.top() as ChangePasswordFragment
    }

    private fun changePassword(f: ChangePasswordFragment, old: String, new: String) {
        f.requireView().findViewById<EditText>(R.id.currentPasswordET).setText(old)
        f.requireView().findViewById<EditText>(R.id.newPasswordET).setText(new)
        f.requireView().findViewById<View>(R.id.continueBT).performClick()
    }

    @Test
    fun changePasswordSavesTheNewTokenAndGoesBack() {
        val f = passwordScreen()
        changePassword(f, "expert123", "expert456")
        // Returning to SettingFragment shows that the password screen closed itself after success.
        waitUntil { a.top() is SettingFragment }
        assertEquals("expert456", me().get("_password").asString)
        // The server issues a new access_token when the password changes, and the app must store
        // that one.
        assertEquals(me().get("access_token").asString, Dependencies.getCustomerInfo(a)!!.data!!.accessToken)
        assertEquals(a.getString(R.string.successfully_change), toast())
    }

    @Test
    fun changePasswordChecksTheFieldsAndShowsTheServersAnswer() {
        val f = passwordScreen()
        // The first three cases fail checks made in the app, in this order: old password empty,
        // new password empty, new password too short. Each toast is therefore there at once.
        changePassword(f, "", "expert456")
        assertEquals(a.getString(R.string.please_enter_oldpassword), toast())
        changePassword(f, "expert123", "")
        assertEquals(a.getString(R.string.please_enter_newpassword), toast())
        changePassword(f, "expert123", "abc")
        assertEquals(a.getString(R.string.valid_password), toast())
        // A new password equal to the old one passes the app's checks, so its toast only appears
        // after the request, hence the wait.
        changePassword(f, "expert123", "expert123")
        waitUntil { toast() == a.getString(R.string.old_and_new_password_cant_be_same) }
        changePassword(f, "wrong123", "expert456")
        // A wrong old password is caught only by the server, and the toast shows the server's
        // message text.
        waitUntil { toast() == "The old password is incorrect" }
        assertEquals("expert123", me().get("_password").asString)
    }

    @Test
    fun changeLanguageSavesTheLocaleAndRestartsAtLogin() {
        open()
        a.findViewById<View>(R.id.languageTV).performClick(); idle()
        val list = a.top().requireView().findViewById<RecyclerView>(R.id.languageRC)
        waitUntil { list.adapter!!.itemCount == 3 }
        // The row is picked by its label, so the order of the three languages does not matter;
        // first throws if Español is missing.
        val spanish = (0 until 3).map { list.row(it) }.first { it.findViewById<TextView>(R.id.langName).text == "Español" }
        spanish.performClick()
        // The login screen starts only after the server has answered, so its appearance marks the
        // end of the round trip.
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals("es", me().get("locale").asString)
        assertEquals("es", Dependencies.getLocale(a))
        val login = shadowOf(a).nextStartedActivity
        assertEquals(LoginSignUpActivity::class.java.name, login.component!!.className)
        // Masking with the flag checks that CLEAR_TASK is set while allowing other flags on the
        // intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    @Test
    fun changeCurrencySavesItAndTheAccountScreenShowsIt() {
        open()
        a.findViewById<View>(R.id.currencyTV).performClick()
        // Robolectric records the request for a result but does not launch it, so the currency
        // screen is started by hand from the recorded intent.
        val request = shadowOf(a).nextStartedActivityForResult
        val currency = start(request.intent, OtherProfileScreenActivity::class.java)
        val list = currency.top().requireView().findViewById<RecyclerView>(R.id.languageRC)
        // Four currencies are offered, and row 1 is expected to be EUR.
        waitUntil { list.adapter!!.itemCount == 4 }
        list.row(1).performClick()
        // Picking a currency saves it and then finishes the currency screen.
        waitUntil { currency.isFinishing }
        assertEquals("EUR", me().get("currency").asString)
        assertEquals("EUR", Dependencies.getCurrency(a))
        // Robolectric does not pass results between activities, so RESULT_OK is delivered to the
        // Account screen by hand, which then shows the new code.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        assertEquals("EUR", a.findViewById<TextView>(R.id.currencySymbolTV).text.toString())
    }

    @Test
    fun notificationPreferencesAreSaved() {
        open()
        a.findViewById<View>(R.id.notificationPreTV).performClick(); idle()
        val f = a.top() as NotificationSettingFragment
        val mail = f.requireView().findViewById<SwitchCompat>(R.id.mailTwo)
        // The saved settings load asynchronously, and every channel starts switched on.
        waitUntil { mail.isChecked }
        mail.performClick()
        f.requireView().findViewById<View>(R.id.saveBT).performClick()
        waitUntil { a.top() is SettingFragment }
        val saved = me().getAsJsonObject("_notification_settings")
        // Judging by these assertions, mailTwo is the email channel of unassigned_chat_alert; the
        // other groups keep their value of 1.
        assertEquals(0, saved.getAsJsonObject("unassigned_chat_alert").get("email").asInt)
        assertEquals(1, saved.getAsJsonObject("assigned_chat_alert").get("email").asInt)
    }

    @Test
    fun connectGoogleCalendarOpensTheLinkAndShowsTheConnectedEmail() {
        open()
        a.findViewById<View>(R.id.canelnderConnectTV).performClick()
        waitUntil { shadowOf(a).peekNextStartedActivityForResult() != null }
        val web = shadowOf(a).nextStartedActivityForResult
        assertEquals(WebViewActivity::class.java.name, web.intent.component!!.className)
        // The result must come back under request code 11 for the Account screen to handle it as
        // the calendar connection.
        assertEquals(11, web.requestCode)
        // The web view's page, at the app's address: the server connects the calendar and sends it on to the success URL.
        val link = web.intent.getStringExtra("url_webview")!!.toHttpUrl()
        // Redirects are not followed, so the 302 answer and its Location header can be read
        // directly.
        val page = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(chat.url() + link.encodedPath + "?" + link.encodedQuery).build()).execute()
        assertTrue(page.header("Location")!!.contains("google_connected_success#"))
        // The web view's success is simulated by delivering RESULT_OK. The toast and the switch to
        // the connected view follow at once, while the connected email arrives with a later
        // request.
        shadowOf(a).receiveResult(web.intent, Activity.RESULT_OK, Intent())
        assertEquals(a.getString(R.string.google_calender_successfully_enable), toast())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.canelcderDissableView).visibility)
        waitUntil { a.findViewById<TextView>(R.id.calenderEmailTV).text.toString() == "expert@valvovo.test" }
    }

    @Test
    fun disconnectGoogleCalendar() {
        // Seeded before open() so the screen starts in its connected state.
        server.state().setExpert("expert@valvovo.test", "calendar_enabled", true)
        val f = open()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.canelcderDissableView).visibility)
        a.findViewById<View>(R.id.canelnderDisconnectTV).performClick()
        confirm(f)
        waitUntil { a.findViewById<View>(R.id.canelcderEnableView).visibility == View.VISIBLE }
        assertTrue(!me().get("calendar_enabled").asBoolean)
    }

    @Test
    fun zoomAndDailySwitchesFlipTheServersSettings() {
        open()
        a.findViewById<View>(R.id.isZoomSW).performClick()
        // The pref keys are written only after the server's answer is handled, so waiting on them
        // waits for the round trip.
        waitUntil { Prefs.with(a).contains("zoomtoggle") }
        assertTrue(me().get("allow_zoom_for_appointments").asBoolean)
        a.findViewById<View>(R.id.isDailySW).performClick()
        waitUntil { Prefs.with(a).contains("dailytoggle") }
        assertTrue(me().get("allow_daily_for_appointments").asBoolean)
        assertTrue(Prefs.with(a).getBoolean("dailytoggle", false))
    }

    @Test
    fun withoutZoomKeysOnlyTheDailySwitchShows() {
        // Without Zoom keys, the screen hides the Zoom row and keeps the Daily one.
        server.state().setExpert("expert@valvovo.test", "zoom_keys_added", false)
        open()
        assertEquals(View.GONE, a.findViewById<View>(R.id.rlZoom).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rlDaily).visibility)
    }

    @Test
    fun deleteAccountRemovesItAndReturnsToLogin() {
        val f = open()
        a.findViewById<View>(R.id.deleteAccountTV).performClick()
        confirm(f)
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        // The server no longer has the record, so me() is null.
        assertNull(me())
        assertEquals(LoginSignUpActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals("", Dependencies.getSessionToken(a))
    }
}

/*
 * Exercises the Profile tab of HomeActivity and the contact-admin sheet against the test server.
 * profileTab logs in, stores the home tutorial flag, builds HomeActivity and clicks Profile. It
 * leaves the activity in a for the text and shown helpers to read. Server config and account flags
 * are changed before profileTab, so the profile the app loads at login already carries them.
 * Screens the tab starts are only inspected through Robolectric's queue of started intents, never
 * run.
 */
package com.valvovo.merchant.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.valvovo.merchant.AppTest
import com.valvovo.merchant.logIn
import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.homeTab.home.ProfileFragment
import com.valvovo.merchant.loginSignup.LoginSignUpActivity
import com.valvovo.merchant.postListing.ContactAdminFragment
import com.valvovo.merchant.retrofit2.RestClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/** The Profile tab, and contacting the admin. */
class ProfileTabTest : AppTest() {

    /**
     * Set by profileTab; text, shown and every check on a read it, so profileTab must run first.
     */
    private lateinit var a: HomeActivity

    private fun me() = server.state().expertByEmail("expert@valvovo.test")
    /**
     * Runs everything already posted to the main looper, such as pending fragment transactions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun text(id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
     */
    private fun shown(id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /** The Profile tab as the user reaches it: the home screen, then its Profile button. */
    private fun profileTab(): ProfileFragment {
        logIn()
        // Stored before the activity is built, so it is already in place when HomeActivity sets
        // up.
        Dependencies.saveHomeTutorial(RuntimeEnvironment.getApplication(), true)
        a = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The tab change commits on the main looper, so idle runs it before the fragment is read.
        a.findViewById<View>(R.id.profileTV).performClick(); idle()
        return a.supportFragmentManager.findFragmentById(R.id.frame_home) as ProfileFragment
    }

    @Test
    fun theProfileTabShowsTheStoredProfile() {
        profileTab()
        assertEquals("Maya Stone", text(R.id.nameTV))
        // Five day labels, each followed by " | ", trailing separator included; the stored
        // profile's non-available days are 6 and 7.
        assertEquals("M | T | W | Th | F | ", text(R.id.hoursTV))
        assertEquals("Central Park, New York", text(R.id.locationTV))
        // The count is followed by Listings with no singular form, so one listing reads "1
        // Listings".
        assertEquals("1 Listings", text(R.id.listingCountTV))
        // No bought plan and no payout account give these placeholder strings.
        assertEquals(a.getString(R.string.no_membership), text(R.id.planName))
        assertEquals(a.getString(R.string.no_payment_accounts), text(R.id.payoutNameTV))
        assertTrue(shown(R.id.myPromo) && shown(R.id.myPackages) && shown(R.id.payoutCard) && shown(R.id.mylisting))
        // The progress bar is already hidden right after the click, so the tab shows the stored
        // profile without waiting.
        assertFalse(shown(R.id.subsciptionCard) || shown(R.id.progressBarProfile))
    }

    @Test
    fun theCardsFollowTheConfigAndTheAccount() {
        // Together these turn off promo and payout, set marketPlaceType 2, and give a bought plan
        // that has expired; the tab is then expected to show the courses card and hide the others
        // checked below.
        server.state().setConfig("promo_enabled", false)
        server.state().setConfig("marketPlaceType", 2)
        server.state().setExpert("expert@valvovo.test", "show_payout", false)
        server.state().markPlanBought("expert@valvovo.test", true)
        server.state().setExpert("expert@valvovo.test", "subscription_expired", true)
        profileTab()
        assertFalse(shown(R.id.myPromo) || shown(R.id.payoutCard) || shown(R.id.mylisting) || shown(R.id.workingHours) || shown(R.id.groupSessionsCard))
        assertTrue(shown(R.id.myCourses))
        // The plan name is the assert message, so a failure prints it.
        assertTrue(text(R.id.planName), text(R.id.planName).contains("expired"))
    }

    @Test
    fun aNewPhotoIsUploadedAndSavedOnTheProfile() {
        val f = profileTab()
        // Granted so tapping the photo goes straight to the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        a.findViewById<View>(R.id.imageRL).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.action)
        val photo = File(a.cacheDir, "photo.jpg")
        // A real 60 by 40 bitmap compressed as JPEG at quality 90, so the app is handed a file it
        // can decode.
        FileOutputStream(photo).use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The pick returns the photo as a file URI in the intent's data.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The upload's URL names the host the app reached: the chat server in front of the backend.
        waitUntil { me().get("image").asString.startsWith(chat.url() + "/files/profiles/") }
        // The app keeps the uploaded URL as the stored image, not the picked file's local path.
        waitUntil { Dependencies.getCustomerInfo(a)!!.data!!.image == me().get("image").asString }
        // With an image set, the no-image label is hidden.
        assertEquals(View.GONE, f.requireView().findViewById<View>(R.id.noImageTV).visibility)
    }

    @Test
    fun logoutEndsTheSessionAndReturnsToLogin() {
        val f = profileTab()
        // Captured before logout so the same headers can be sent again afterwards.
        val headers = a.headerValues
        a.findViewById<View>(R.id.logoutTV).performClick()
        // Logout asks on a bottom sheet shown by the fragment; submitBT answers yes.
        dialog(f, DialogBottomSheetFragment::class.java).requireView().findViewById<View>(R.id.submitBT).performClick()
        // peek leaves the started intent on the queue; it is polled because logout finishes later
        // than the click.
        waitUntil { shadowOf(a).peekNextStartedActivity()?.component?.className == LoginSignUpActivity::class.java.name }
        // The stored session token is emptied on the device.
        assertEquals("", Dependencies.getSessionToken(a))
        // The old headers no longer get a profile, so the session ended on the server too, not
        // only on the device.
        assertFalse(RestClient.getApiInterface(a).getProfile(headers).execute().isSuccessful)
    }

    @Test
    fun supportOpensTheChatWithTheExpertsSupportTag() {
        profileTab()
        a.findViewById<View>(R.id.support).performClick()
        // Support starts the chat activity named below with a transaction id, a tag list written
        // as a JSON array string, and the account's email for a one-to-one chat.
        val chat = shadowOf(a).nextStartedActivity
        assertEquals("com.eltabex.activities.FuguChatActivity", chat.component!!.className)
        assertEquals("2001_1", chat.getStringExtra("transactionId"))
        assertEquals("[\"GT_1\"]", chat.getStringExtra("gt_tags"))
        assertEquals("expert@valvovo.test", chat.getStringExtra("one_two_one_email"))
    }

    @Test
    fun anUnverifiedExpertWritesToTheAdmin() {
        // With posting not allowed, the listings screen offers the contact-to-admin link.
        server.state().setExpert("expert@valvovo.test", "is_posting_allowed", false)
        logIn()
        val listings = openProfileScreen(Keys.SCREEN_TYPES.MYLISTING)
        listings.findViewById<View>(R.id.contactToAdminTV).performClick()
        // The sheet is a fragment shown by the listings screen's top fragment.
        val sheet = dialog(listings.top(), ContactAdminFragment::class.java).requireView()
        val send = sheet.findViewById<Button>(R.id.btnCheckout)
        // Send stays disabled while the message is empty.
        assertFalse(send.isEnabled)
        sheet.findViewById<EditText>(R.id.commentEt).setText("   ")
        // Spaces are enough to enable Send, so the button's check looks only for some text.
        assertTrue(send.isEnabled)
        send.performClick()
        // A message of only spaces is still refused with a toast, polled because it may arrive
        // after the click.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Please write your message" }
        sheet.findViewById<EditText>(R.id.commentEt).setText("Please review my account")
        send.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Your message has been sent to the admin" }
        // The message is stored once in the server's feedback table.
        assertEquals("Please review my account", server.state().table("feedback").single().get("content").asString)
    }
}

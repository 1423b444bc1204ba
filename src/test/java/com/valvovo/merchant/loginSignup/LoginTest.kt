/*
 * Walks through the app's start and email login as a user does. It covers the one-time tutorial,
 * logging in and staying logged in on the next launch, the checks on the login fields, and the
 * forgotten-password mail. It also covers a plan that has to be bought and the version and config
 * gates run at launch. Each test sets server config or data first, launches, and then reads what
 * started next, the fragment on top, the toasts and the stored session token. Launches within one
 * test share the app's stored state, so a later launch sees what an earlier one saved.
 */
package com.valvovo.merchant.loginSignup

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.talreRix.login.EmailConfirmationFragment
import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.subscription.SubscriptionFragment
import com.valvovo.merchant.tutorial.TutorialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LoginTest : LoginSignupTest() {

    @Test
    fun theTutorialIsShownOnceThenTheLoginChoice() {
        // On a first run the launcher starts the tutorial. Two Next clicks reach its last page,
        // index 2, where Get started shows.
        val tutorial = start<TutorialActivity>(next(launch()))
        val pager = tutorial.findViewById<ViewPager>(R.id.tutorialViewpager)
        tutorial.findViewById<View>(R.id.nextTV).performClick()
        tutorial.findViewById<View>(R.id.nextTV).performClick()
        assertEquals(2, pager.currentItem)
        assertEquals(View.VISIBLE, tutorial.findViewById<View>(R.id.getStartBT).visibility)
        tutorial.findViewById<View>(R.id.getStartBT).performClick()
        val login = start<LoginSignUpActivity>(next(tutorial))
        assertTrue(top(login) is EmailPhoneNumberFragment)

        // A second launch goes straight to the login choice and starts nothing, since the tutorial
        // has already been seen.
        val again = launch()
        waitUntil { top(again) is EmailPhoneNumberFragment }
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun anExpertLogsInWithEmailAndPasswordAndTheSessionIsRestoredAtTheNextStart() {
        val login = logIn()
        // A successful login starts Home and stores a session token.
        assertEquals(HomeActivity::class.java.name, next(login).component!!.className)
        assertTrue(Dependencies.getSessionToken(login).isNotEmpty())

        val restart = launch()
        assertEquals(HomeActivity::class.java.name, next(restart).component!!.className)

        // A stored session that the server no longer knows is cleared, and the login choice opens.
        Dependencies.saveSessionToken(restart, "dropped-session")
        val expired = launch()
        waitUntil { top(expired) is EmailPhoneNumberFragment }
        assertEquals("Your session has expired. Please login again.", toast())
        assertEquals("", Dependencies.getSessionToken(expired))
    }

    @Test
    fun theLoginFieldsAreCheckedAndTheServersRefusalIsShown() {
        val login = openLogin()
        click(login, R.id.btnEmail)
        // The email choice shows the password field. The checks then run in order: an empty email,
        // an email without a domain, then an empty password, each stopping with its own toast.
        assertEquals(View.VISIBLE, view<View>(login, R.id.rlPassword).visibility)
        click(login, R.id.continueBT)
        assertEquals(login.getString(R.string.please_enter_email_id), toast())
        type(login, R.id.emailET, "expert@")
        click(login, R.id.continueBT)
        assertEquals(login.getString(R.string.email_field_invalid), toast())
        type(login, R.id.emailET, email)
        click(login, R.id.continueBT)
        assertEquals(login.getString(R.string.please_enter_password), toast())

        type(login, R.id.passwordET, "wrong-password")
        // The show-password toggle removes the field's transformation, so the text is shown as
        // typed.
        click(login, R.id.showhidePwd)
        assertNull(view<TextView>(login, R.id.passwordET).transformationMethod)
        click(login, R.id.continueBT)
        // A wrong password gets the server's message as a toast, starts no activity and stores no
        // token.
        waitUntil { toast() == "The password you entered is incorrect" }
        assertNull(shadowOf(login).nextStartedActivity)
        assertEquals("", Dependencies.getSessionToken(login))
    }

    @Test
    fun aForgottenPasswordIsResetByEmail() {
        val login = openLogin()
        click(login, R.id.btnEmail)
        click(login, R.id.frogotPasswordTV)
        assertTrue(top(login) is ForgotPassword)
        // An unknown address gets the server's refusal. A registered one gets a mail with a
        // reset_password code link, and the confirmation notice opens.
        type(login, R.id.emailET, "nobody@valvovo.test")
        click(login, R.id.sendBT)
        waitUntil { toast() == "No account is registered with this email" }

        type(login, R.id.emailET, email)
        click(login, R.id.sendBT)
        waitUntil { login.supportFragmentManager.fragments.any { it is EmailConfirmationFragment } }
        val mail = server.state().mailOutbox.last()
        assertEquals(email, mail.get("to").asString)
        assertTrue(mail.toString().contains("reset_password?code="))
        val notice = login.supportFragmentManager.fragments.first { it is EmailConfirmationFragment }
        assertEquals(login.getString(R.string.please_check_your_email_to_reset_your_password),
            notice.requireView().findViewById<TextView>(R.id.headingOne).text.toString())
        // The notice's button restarts the login activity with the extra signature set to Login.
        notice.requireView().findViewById<View>(R.id.goToBT).performClick()
        val back = next(login)
        assertEquals(LoginSignUpActivity::class.java.name, back.component!!.className)
        assertEquals("Login", back.getStringExtra("signature"))
    }

    @Test
    fun aPlanThatCantBeSkippedStopsTheLoginUntilItIsBought() {
        // With plans on and skipping off, the login stops on the subscription screen instead of
        // starting Home.
        server.state().setConfig("hasSubscriptionPlans", true)
        server.state().setConfig("allowSkipSubscription", false)
        val login = logIn()
        waitUntil { top(login) is SubscriptionFragment }
        assertNull(shadowOf(login).nextStartedActivity)
        // Continue opens the plan in a browser view, with a URL ending in callFrom=Splash.
        click(login, R.id.continueBT)
        val browser = next(login)
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertTrue(browser.dataString!!.endsWith("&callFrom=Splash"))
        assertEquals("Log out", view<TextView>(login, R.id.logout).text.toString())
        // Log out opens a child fragment of the subscription screen.
        click(login, R.id.logout)
        assertNotNull(top(login)!!.childFragmentManager.fragments.firstOrNull())

        // A new launch stops at the subscription screen again until the plan is marked bought,
        // after which a launch starts Home.
        assertEquals(SubscriptionFragment::class.java, top(launch().also { waitUntil { top(it) is SubscriptionFragment } })!!.javaClass)
        server.state().markPlanBought(email, true)
        assertEquals(HomeActivity::class.java.name, next(launch()).component!!.className)
    }

    @Test
    fun theVersionGateAndAFailedConfig() {
        // A newer latest version brings an update dialog that Later puts off, and the start then
        // goes on to the tutorial.
        server.state().setConfig("latest_version", "1.2.0")
        val optional = launch()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Later", dialog.findViewById<TextView>(R.id.btnNo).text.toString())
        dialog.findViewById<View>(R.id.btnNo).performClick()
        assertEquals(TutorialActivity::class.java.name, next(optional).component!!.className)

        // Raising the minimum version makes the update required. The dialog has no Later button,
        // and Yes opens the app's store page and finishes the launcher.
        server.state().setConfig("min_version", "1.2.0")
        val forced = launch()
        // The wait is for a dialog other than the one from the first launch.
        waitUntil { ShadowDialog.getLatestDialog() !== dialog }
        val update = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, update.findViewById<View>(R.id.btnNo).visibility)
        update.findViewById<View>(R.id.btnYes).performClick()
        assertTrue(next(forced).dataString!!.contains("details?id=com.valvovo.merchant"))
        assertTrue(forced.isFinishing)

        // A community id the server does not know makes the start fail: the message is toasted,
        // nothing starts and the launcher stays open.
        server.state().setConfig("community_id", 1)
        val failed = launch()
        waitUntil { toast() == "Community not found" }
        assertNull(shadowOf(failed).nextStartedActivity)
        assertFalse(failed.isFinishing)
    }
}

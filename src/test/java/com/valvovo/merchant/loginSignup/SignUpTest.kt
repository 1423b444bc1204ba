/*
 * Covers phone login with a texted code, sign-up by phone and by email, and a new expert's first
 * profile setup. The phone tests turn the OTP flow on and read the code the server sent to the
 * number, so the SMS never has to arrive. Email sign-ups are checked against the expert rows and
 * mails the server stores. The sign-up form's checks are tried in order, fixing one field each
 * time, so that every toast is reached.
 */
package com.valvovo.merchant.loginSignup

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.eltabex.HippoApplication
import com.talreRix.login.EmailConfirmationFragment
import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.SetUpProfileActivity
import com.valvovo.merchant.SignUpActivity
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.loginSignup.setupProfile.SetUpListingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SignUpTest : LoginSignupTest() {

    private fun SignUpActivity.fill(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun SignUpActivity.signUp(): SignUpActivity {
        findViewById<View>(R.id.btnSignUp).performClick()
        waitUntil { true }
        return this
    }

    /** The login choice's "Create account" when the OTP flow is off: the sign-up form. */
    private fun openSignUp(): SignUpActivity {
        // With the OTP flow off, Create account starts the sign-up activity instead of opening the
        // phone screen.
        val login = openLogin()
        click(login, R.id.tvCreateAnAccount)
        return start(next(login))
    }

    private fun SignUpActivity.fillIn(mail: String) {
        fill(R.id.etFullName, "Nora")
        fill(R.id.etLastName, "Quist")
        fill(R.id.etEmailSignUp, mail)
        fill(R.id.etContact, "5550123")
        fill(R.id.etPasswordSignup, "secret1")
        // The box is ticked, so only the field under test can fail.
        findViewById<CheckBox>(R.id.cbTermsAndCondition).isChecked = true
    }

    /** The phone screen from the login choice, a number sent and its code typed from the SMS. */
    private fun verifyPhone(button: Int, number: String): LoginSignUpActivity {
        // button is btnPhoneNum to log in or tvCreateAnAccount to sign up; both reach the phone
        // screen once the OTP flow is on.
        server.state().setConfig("otpFlowEnabled", true)
        val login = openLogin()
        click(login, button)
        assertTrue(top(login) is LoginByPhoneFragment)
        // The country code shown comes from the SIM set before each test. Together with a space
        // and the number, it forms the key the server files the texted code under.
        val code = view<TextView>(login, R.id.tvCountryCode).text.toString()
        type(login, R.id.phoneNumberET, number)
        click(login, R.id.btnContinue)
        waitUntil { top(login) is OTPFragment }
        // Typing the full code is enough to send it, and the callers then wait for the result.
        type(login, R.id.otpET, server.state().lastOtp("$code $number"))
        return login
    }

    @Test
    fun anExpertLogsInByPhoneWithTheTextedCode() {
        val login = verifyPhone(R.id.btnPhoneNum, "5550100")
        assertEquals(HomeActivity::class.java.name, next(login).component!!.className)
    }

    @Test
    fun thePhoneAndCodeChecks() {
        server.state().setConfig("otpFlowEnabled", true)
        val login = openLogin()
        click(login, R.id.btnPhoneNum)
        // The phone checks run in order: no number, then a five-digit number that is refused as
        // invalid, then a valid one that moves on to the code screen.
        click(login, R.id.btnContinue)
        assertEquals("Please enter a phone number", toast())
        type(login, R.id.phoneNumberET, "55501")
        click(login, R.id.btnContinue)
        assertEquals("Please enter a valid number", toast())
        val code = view<TextView>(login, R.id.tvCountryCode).text.toString()
        type(login, R.id.phoneNumberET, "5550777")
        click(login, R.id.btnContinue)
        waitUntil { top(login) is OTPFragment }
        // Resend stays hidden until its countdown runs out. Idling the looper for 90 seconds runs
        // it out, and the resend adds a second code under the same key.
        assertEquals(View.GONE, view<View>(login, R.id.resendText).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90))
        assertEquals(View.VISIBLE, view<View>(login, R.id.resendText).visibility)
        click(login, R.id.resendText)
        waitUntil { server.state().smsOutbox["$code 5550777"]!!.size == 2 }
        click(login, R.id.verfiyBT)
        // An empty code and a three-digit one are refused on the screen, while a five-digit code
        // goes to the server.
        assertEquals(login.getString(R.string.please_enter_otp), toast())
        type(login, R.id.otpET, "123")
        click(login, R.id.verfiyBT)
        assertEquals(login.getString(R.string.please_enter_vaild_otp), toast())
        // The wrong code is chosen so it can never equal the one sent: 54321 when the real one is
        // 12345, otherwise 12345.
        type(login, R.id.otpET, if (server.state().lastOtp("$code 5550777") == "12345") "54321" else "12345")
        waitUntil { toast() == "The OTP you entered is incorrect" }

        // Logging in with a number no expert has, and signing up with one that exists, both stop
        // on the phone screen with their own toasts.
        val unknown = verifyPhone(R.id.btnPhoneNum, "5550778")
        waitUntil { toast() == unknown.getString(R.string.number_not_exist) }
        assertTrue(top(unknown) is LoginByPhoneFragment)
        val known = verifyPhone(R.id.tvCreateAnAccount, "5550100")
        waitUntil { toast() == known.getString(R.string.number_already_exist) }
        assertTrue(top(known) is LoginByPhoneFragment)
    }

    @Test
    fun anExpertSignsUpByPhoneWithoutAnEmail() {
        val login = verifyPhone(R.id.tvCreateAnAccount, "5550199")
        val form = start<SignUpActivity>(next(login))
        // The verified number fills the contact field and locks it, and no password is asked for.
        assertEquals(false, form.findViewById<View>(R.id.etContact).isEnabled)
        assertEquals(View.GONE, form.findViewById<View>(R.id.rlPassword).visibility)
        form.fill(R.id.etFullName, "Ola")
        form.fill(R.id.etLastName, "Berg")
        form.findViewById<CheckBox>(R.id.cbTermsAndCondition).isChecked = true
        assertEquals(SetUpProfileActivity::class.java.name, next(form.signUp()).component!!.className)
        val made = server.state().experts().last()
        // Without an email, the account gets one made from the number, two to four more digits and
        // a fixed domain, and it is marked phone-verified.
        assertTrue(made.get("email").asString.matches(Regex("5550199\\d{2,4}@yopmail.com")))
        assertEquals(1, made.get("phone_verified").asInt)
    }

    @Test
    fun anExpertSignsUpWithEmailAndIsAskedToConfirmIt() {
        val form = openSignUp()
        // On an empty form, the name check comes first.
        form.signUp()
        assertEquals(form.getString(R.string.please_enter_name), toast())
        // With every field filled but the email lacking its domain, the email check fails. A
        // three-character password then fails the password check, and after that an unticked terms
        // box fails.
        form.fillIn("new.expert@")
        form.signUp()
        assertEquals(form.getString(R.string.email_field_invalid), toast())
        form.fill(R.id.etEmailSignUp, "new.expert@valvovo.test")
        form.fill(R.id.etPasswordSignup, "123")
        form.signUp()
        assertEquals(form.getString(R.string.please_enter_a_valid_password), toast())
        form.fill(R.id.etPasswordSignup, "secret1")
        form.findViewById<CheckBox>(R.id.cbTermsAndCondition).isChecked = false
        form.signUp()
        assertEquals(form.getString(R.string.please_accept_terms_conditions), toast())
        form.findViewById<CheckBox>(R.id.cbTermsAndCondition).isChecked = true
        // A registered email gets the server's refusal as a toast and an error icon at the field's
        // end, index 2 of its compound drawables.
        form.fill(R.id.etEmailSignUp, email)
        form.signUp()
        waitUntil { toast() == "This email is already registered" }
        assertNotNull(form.findViewById<TextView>(R.id.etEmailSignUp).compoundDrawables[2])

        // A new email creates an expert pending confirmation, sends the confirmation mail and
        // shows the notice. The notice's button goes back to login, and no session token stays
        // stored.
        form.fill(R.id.etEmailSignUp, "new.expert@valvovo.test")
        form.signUp()
        waitUntil { form.supportFragmentManager.fragments.any { it is EmailConfirmationFragment } }
        assertEquals("pending_email_confirmation", server.state().expertByEmail("new.expert@valvovo.test").get("email_status").asString)
        assertEquals("Confirm your email", server.state().mailOutbox.last().get("subject").asString)
        val notice = form.supportFragmentManager.fragments.first { it is EmailConfirmationFragment }
        assertEquals(form.getString(R.string.please_check_your_email), notice.requireView().findViewById<TextView>(R.id.headingOne).text.toString())
        notice.requireView().findViewById<View>(R.id.goToBT).performClick()
        assertEquals(LoginSignUpActivity::class.java.name, next(form).component!!.className)
        waitUntil { Dependencies.getSessionToken(form).isEmpty() }
    }

    @Test
    fun aNewExpertSetsUpTheProfileAndGoesOnToAFirstListing() {
        // With email confirmation skipped, sign-up goes straight to profile setup, which greets
        // the first name typed.
        server.state().setConfig("skipEmailConfirmation", true)
        val form = openSignUp()
        form.fillIn("new.expert@valvovo.test")
        val setUp = start<SetUpProfileActivity>(next(form.signUp()))
        val frame = R.id.frame_setupProfile
        // Clicks a view in whichever setup screen is on top of frame_setupProfile.
        fun tap(id: Int) = top(setUp, frame)!!.requireView().findViewById<View>(id).performClick().also { waitUntil { true } }
        assertEquals(setUp.getString(R.string.hi) + "Nora,", top(setUp, frame)!!.requireView().findViewById<TextView>(R.id.nameTV).text.toString())
        tap(R.id.createTV)
        // The setup steps run in order. A display name is required, then a profile image unless
        // skipped, and then the about text before saving.
        tap(R.id.continueBT)
        assertEquals(setUp.getString(R.string.plese_enter_display_name), toast())
        top(setUp, frame)!!.requireView().findViewById<EditText>(R.id.displayNameET).setText("Dr. Nora")
        tap(R.id.continueBT)
        tap(R.id.continuePBT)
        assertEquals(setUp.getString(R.string.please_select_profile_image), toast())
        tap(R.id.skipTV)
        tap(R.id.saveBT)
        assertEquals(setUp.getString(R.string.please_enter_yourdelf), toast())
        top(setUp, frame)!!.requireView().findViewById<EditText>(R.id.aboutYouEt).setText("Nutrition coach")
        tap(R.id.saveBT)
        // Saving stores the display name and description on the server and moves on to the
        // first-listing screen.
        waitUntil { top(setUp, frame) is SetUpListingFragment }
        val expert = server.state().expertByEmail("new.expert@valvovo.test")
        assertEquals("Dr. Nora", expert.get("display_name").asString)
        assertEquals("Nutrition coach", expert.get("description").asString)

        // Creating a listing starts Home with postListing set, and starts nothing else.
        tap(R.id.createTV)
        val home = next(setUp)
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertTrue(home.getBooleanExtra("postListing", false))
        assertNull(shadowOf(setUp).nextStartedActivity)

        // The new expert's Home: the chat logs them in, and the Profile and Chat tabs open.
        val a = start<HomeActivity>(home)
        // Home logs the new expert in to the chat library, and its access token appearing shows
        // this has happened.
        waitUntil { HippoApplication.getInstance().userData?.accessToken != null }
        a.findViewById<View>(R.id.profileTV).performClick(); waitUntil { true }
        // A new expert has no location, so the Profile tab's location field is empty.
        assertEquals("", a.findViewById<TextView>(R.id.locationTV).text.toString())
        // Earlier started intents are cleared, so the next one read is the chat tab's.
        shadowOf(a).clearNextStartedActivities()
        a.findViewById<View>(R.id.chatRL).performClick(); waitUntil { true }
        // The chat tab starts the chat library's own HomeActivity.
        assertEquals(com.eltabex.activities.HomeActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}

/*
 * Base for the login and sign-up tests. Before each test, the installed app gets a package
 * signature and a US SIM. The helpers then launch the start screen, get past the first-run
 * tutorial, and fill and click views in whichever fragment is on top of a container. openLogin is
 * the shared start, and logIn builds on it with the email form; both return the
 * LoginSignUpActivity the test goes on driving.
 */
package com.valvovo.merchant.loginSignup

import android.app.Activity
import android.content.Intent
import android.content.pm.Signature
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.valvovo.merchant.AppTest
import com.valvovo.merchant.R
import com.valvovo.merchant.tutorial.TutorialActivity
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The app's start as a user goes through it, and the screens of the login container. */
abstract class LoginSignupTest : AppTest() {
    val email = "expert@valvovo.test"
    val password = "expert123"

    /** A phone: the installed app is signed (the SMS code screens read its hash) and has a US SIM. */
    @Before
    fun phone() {
        val app = RuntimeEnvironment.getApplication()
        // The SMS code screens read the package signature, so one must exist, and the SIM country
        // decides the country code the phone screen shows.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("0123456789abcdef"))
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("us")
    }

    fun launch(): LoginSignUpActivity = Robolectric.buildActivity(LoginSignUpActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()

    /** Starts the activity an intent names, with the intent. */
    fun <A : Activity> start(intent: Intent): A {
        // The intent must name its activity. The class is loaded from that name, so the cast to A
        // is unchecked and a wrong type argument fails only at the caller.
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<A>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The next activity [from] starts, waiting for the replies that lead to it. */
    fun next(from: Activity): Intent {
        var started: Intent? = null
        // Reading nextStartedActivity takes that intent off the shadow's queue, so it is kept as
        // it is read, and the wait ends at the first activity started.
        waitUntil { shadowOf(from).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    /** The start up to the login choice: launcher, config, and on a first run the tutorial's Skip. */
    fun openLogin(): LoginSignUpActivity {
        val launcher = launch()
        var started: Intent? = null
        // A run after the first reaches the login choice inside this activity, while a first run
        // starts the tutorial; the wait stops at whichever happens.
        waitUntil { top(launcher) is EmailPhoneNumberFragment || shadowOf(launcher).nextStartedActivity?.also { started = it } != null }
        if (started == null) return launcher
        val tutorial = start<TutorialActivity>(started!!)
        tutorial.findViewById<View>(R.id.skipTV).performClick()
        // Skip starts the login activity, which is then built from that intent.
        return start(next(tutorial))
    }

    /** The login choice, then the email screen, filled in and sent. */
    fun logIn(mail: String = email, pass: String = password): LoginSignUpActivity {
        val login = openLogin()
        click(login, R.id.btnEmail)
        type(login, R.id.emailET, mail)
        type(login, R.id.passwordET, pass)
        click(login, R.id.continueBT)
        return login
    }

    /** The screen on top of the container. */
    fun top(a: FragmentActivity, container: Int = R.id.frame_login_signup): Fragment? =
        a.supportFragmentManager.findFragmentById(container)

    /**
     * Throws if no fragment is on top or if it has no view.
     */
    fun <V : View> view(a: FragmentActivity, id: Int): V = top(a)!!.requireView().findViewById(id)

    fun click(a: FragmentActivity, id: Int) {
        view<View>(a, id).performClick()
        waitUntil { true }
    }

    fun type(a: FragmentActivity, id: Int, text: String) = view<EditText>(a, id).setText(text)

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}

/*
 * Hosts the login and sign-up flow in a single frame container and picks the first fragment from
 * the launch intent's extras. onCreate first reads the extras into two flags and the shared
 * Dependencies.bundle. It then asks for an FCM token when online. Finally it copies the extras
 * plus both flags into a new bundle and either replaces the frame with the email/phone fragment or
 * adds the splash fragment. Back presses and activity results are routed by whichever fragment
 * currently sits in the frame.
 */
package com.valvovo.merchant.loginSignup

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.fcm.FCMTokenInterface
import com.valvovo.merchant.fcm.MyFirebaseInstanceIdService
import com.valvovo.merchant.structure.BaseActivity
import com.talreRix.login.EmailConfirmationFragment

class LoginSignUpActivity : BaseActivity() {

    private var isFromSignUp = false
    private var isBackToScreen = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_sign_up)
        // Must run before the flags are written into mBundle below; otherwise both would always be
        // false.
        getBundleData()
        fetchFCMToken()
        val mBundle = Bundle()
        val mBundleIntent = intent
        if (mBundleIntent != null) {
            if (mBundleIntent.extras != null) mBundle.putAll(mBundleIntent.extras)
        }
        mBundle.putBoolean("is_back_sm_screen", isBackToScreen)
        mBundle.putBoolean("is_from_sign_up", isFromSignUp)
        // For example, extras with is_back_sm_screen=true skip the signature check and the splash,
        // and go straight to login.
        if (isBackToScreen) {
            goTOLogin(mBundle)
        } else if (mBundle.getString(
                "signature",
                ""
            ) == "Login"
        ) {
            goTOLogin(mBundle)
        } else if (savedInstanceState == null) {
            val fragment: Fragment = SplashFragment()
            fragment.arguments = mBundle
            addFragmentToActivity(
                supportFragmentManager,
                fragment,
                R.id.frame_login_signup
            )
        }
    }

    /**
     * The passed bundle is not forwarded; the fragment receives only is_back_sm_screen=false. The
     * !! throws if otpFlowEnabled is null. Replace swaps out whatever fragment is already in the
     * frame.
     */
    private fun goTOLogin(mBundle: Bundle) {
        val bundle = Bundle()
        bundle.putBoolean("is_back_sm_screen", false)
        if (Dependencies.getConfig(this).otpFlowEnabled!!) {
            val fragment: Fragment = EmailPhoneNumberFragment()
            fragment.arguments = bundle
            replaceFragmentToActivity(supportFragmentManager, fragment, R.id.frame_login_signup)
        } else {
            val fragment: Fragment = EmailPhoneNumberFragment()
            fragment.arguments = bundle
            replaceFragmentToActivity(supportFragmentManager, fragment, R.id.frame_login_signup)
        }
    }

    private fun fetchFCMToken() {
        val context = this
        // When offline, no callback is registered, so no token is saved on this launch.
        if (Utils.internetCheck(context)) {
            MyFirebaseInstanceIdService.setCallback(object : FCMTokenInterface {
                override fun onTokenReceived(token: String) {
                    Log.e(
                        "Token = ",
                        token
                    )
                    Dependencies.saveFcmToken(this@LoginSignUpActivity, token)
                }

                override fun onFailure() {
                    Log.e(
                        "Token = ",
                        ",onFailure,"
                    )
                }
            }, context)
        }
    }

    private fun getBundleData() {
        val extras = intent.extras
        if (extras != null) {
            // Other screens can read these extras through Dependencies; the stored bundle is left
            // unchanged when the intent has no extras.
            Dependencies.bundle = extras
            isFromSignUp = extras.getBoolean("is_from_sign_up", false)
            isBackToScreen = extras.getBoolean("is_back_sm_screen", false)
        }
    }

    override fun onBackPressed() {
        // While the email confirmation fragment is showing, back only shows a toast and neither
        // pops the fragment nor finishes the activity.
        if (supportFragmentManager.findFragmentById(R.id.frame_login_signup) is EmailConfirmationFragment) {
            Toast.makeText(this, "Go Back App Exit", Toast.LENGTH_LONG).show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = supportFragmentManager.findFragmentById(R.id.frame_login_signup)

        // The result is forwarded only when the email login fragment is current; otherwise only
        // super handles it.
        if (fragment is LoginByEmailFragment) {
            (fragment as LoginByEmailFragment).emialActivityResult(requestCode, resultCode, data)
        }
    }

}

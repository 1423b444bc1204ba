/*
 * Decides where the app goes on launch: it fetches the app config, stores it and sets the
 * language, then either shows a version-update dialog or continues by session state. With no
 * stored session token, the user is sent to the tutorial or the email/phone login fragment,
 * depending on a stored tutorial flag. With a token, the person-id login call runs; on success it
 * stores customer info and currency, then opens the subscription plans or HomeActivity. On login
 * failure it shows a toast and falls back to the login path. Several steps read values saved
 * earlier, so the config must be stored before the login screen is chosen.
 */
package com.valvovo.merchant.loginSignup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerData
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.AppManager
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.dialog.AlertDialogSingleButton
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment
import com.valvovo.merchant.subscription.SubscriptionFragment
import com.valvovo.merchant.tutorial.TutorialActivity

class SplashFragment : BaseFragment() {
    private var isBackToScreen: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The config request is asynchronous, so setBackGround runs before any response arrives,
        // even though it is called second.
        apiFetchAppConfig()
        setBackGround()
    }

    private fun setBackGround() {
        // The splash background is recoloured only when the community id string matches this exact
        // literal. Every other id keeps the layout's background.
        if (Keys.DeviceConst.COMMUNITY_ID == "4450") {
            requireView().findViewById<View>(R.id.parentRL).setBackgroundColor(ContextCompat.getColor(baseActivity!!, R.color.colorAccent))
        }
    }

    private fun splaceChange() {
        if (Keys.DeviceConst.COMMUNITY_ID == "4542") {
            requireView().findViewById<View>(R.id.parentRL).setBackgroundColor(ContextCompat.getColor(baseActivity!!, R.color.colorAccent))
        }
    }

    /**
     * api call for fetch the app config
     * and check the app version status
     */
    private fun apiFetchAppConfig() {
        // The version sent is a fixed literal rather than a value read from the installed package.
        val commonParams = CommonParams.Builder()
                .add("community_id", Keys.DeviceConst.COMMUNITY_ID)
                .add("version", "1.1.2")
                .add("device_type", "ANDROID")
                .build()

        RestClient.getApiInterface(baseActivity).getAPPConfig(commonParams.map).enqueue(object : ResponseResolver<BaseModel>(baseActivity, false, true) {
            override fun success(baseModel: BaseModel) {
                val appConfig = baseModel.toResponseModel(AppConfig::class.java)
                // The config is saved before anything else because isOtpFlowEnabled and
                // apiLoginViaPersonID later read it back through Dependencies.getConfig.
                Dependencies.saveConfig(activity!!, appConfig)
                // A locale saved earlier takes precedence. Only on first use is the config's
                // default locale applied, and a missing default locale or field throws here.
                if (!Dependencies.hasLocale(activity!!)) {
                    AppManager.getInstance().setLanguage(activity!!, appConfig.defaultLocale!!.androidIdent!!, appConfig.defaultLocale!!.name!!, false, false)

                } else {
                    AppManager.getInstance().setLanguage(activity!!, Dependencies.getLocale(activity!!), Dependencies.getStringLocale(activity!!), false, false)
                }

                // A status of 0 continues straight on. Any other value passes the status, message
                // and store link, along with this fragment, to the dialog, and this method
                // navigates nowhere.
                if (appConfig.appVersionStatus == 0) {
                    goOnBySession()
                } else {
                    AlertDialogSingleButton.versionUpdateDialog(activity!!, appConfig.appVersionMessage, appConfig.appVersionStatus, appConfig.storeLink, this@SplashFragment)
                }
            }

            override fun failure(error: APIError) {
                // Failure only shows a toast anchored on the logo, so the splash stays on screen
                // with no navigation.
                Utils.showToast(activity!!, error.message, requireView().findViewById<View>(R.id.splashLogo), 0)
            }
        })
    }

    fun goOnBySession() {
        // An empty stored token means the user must log in. Any non-empty token is checked against
        // the server instead.
        if (Utils.isEmpty(Dependencies.getSessionToken(activity!!))) {
            goTOLoginScreen()
        } else {
            apiLoginViaPersonID()
        }
    }

    private fun goTOLoginScreen() {
        // While the tutorial flag is false, TutorialActivity opens instead of the login fragment.
        if (!Dependencies.getAppTutorial(baseActivity!!)) {
            Transition.transit(baseActivity as Activity, TutorialActivity::class.java, true, null, true)
        } else {
            isOtpFlowEnabled()
        }
    }

    /**
     * go to login screen that is check otp feature is enabled or disable
     */
    private fun isOtpFlowEnabled() {
        val bundle = Bundle()
        bundle.putBoolean("is_back_sm_screen", false)
        // Both branches add EmailPhoneNumberFragment with is_back_sm_screen false. The only
        // difference is the "signature" value of "Login" when the OTP flow is on. A null
        // otpFlowEnabled throws.
        if (Dependencies.getConfig(activity!!).otpFlowEnabled!!) {
            val emailPhoneNumberFragment = EmailPhoneNumberFragment()
            bundle.putString("signature", "Login")
            emailPhoneNumberFragment.arguments = bundle
            addFragment(emailPhoneNumberFragment, R.id.frame_login_signup)
        } else {
            val loginFragment = EmailPhoneNumberFragment()
            loginFragment.arguments = bundle
            addFragment(loginFragment, R.id.frame_login_signup)
        }
    }

    /**
     * Api for the login via the person id
     */
    fun apiLoginViaPersonID() {
        RestClient.getApiInterface(activity!!).loginViaPerSonID(headerValues).enqueue(object : ResponseResolver<BaseModel>(activity!!, false, true) {
            override fun success(baseModel: BaseModel) {
                val customerModel = CustomerModel()
                // If the response cannot be parsed into CustomerData, the exception is swallowed,
                // nothing is saved and the flow stops here.
                try {
                    customerModel.data = baseModel.toResponseModel(CustomerData::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // This guard stops the flow silently, so the user stays on the splash.
                if (customerModel.data == null) return

                Utils.saveCustomerInfo(activity!!, customerModel)
                // Both currency and currency symbol must be non-null, or this throws before
                // navigation.
                Dependencies.setCurrency(activity!!, customerModel.data!!.currency!!, customerModel.data!!.currencySymbol!!)

                baseActivity!!.updateLabelConfig(customerModel)

                // Plans open only when plans exist, skipping is not allowed, and the subscription
                // is expired or was never bought. For example, plans present, skip false, expired
                // false and bought false leads to plans. The same case with skip true leads to
                // home.
                if (customerModel.data!!.hasSubscriptionPlans && !Dependencies.getConfig(baseActivity!!).allowSkipSubscription && (customerModel.data!!.subscriptionExpired || !customerModel.data!!.subscriptionPlanBought)) {
                    goToPlan()
                } else {
                    gotoHome()
                }

            }

            override fun failure(error: APIError) {
                // Any exception here is swallowed. If requireView or activity fails, for example
                // after the fragment is detached, the fallback to the login path is skipped too.
                try {
                    Utils.showToast(activity!!, error.message, requireView().findViewById<View>(R.id.splashLogo), 0)
                    goTOLoginScreen()
                } catch (e: Exception) {
                }

            }
        })
    }

    /**
     * Opens the subscription plans screen
     */
    private fun goToPlan() {
        val subscriptionFragment = SubscriptionFragment()
        val bundle = Bundle()
        // "Splash" is the marker that tells SubscriptionFragment which screen opened it.
        bundle.putString("callFrom", "Splash")
        subscriptionFragment.arguments = bundle
        addFragment(subscriptionFragment, R.id.frame_login_signup)
    }

    /**
     * go to the HomeActivity
     */
    private fun gotoHome() {
        // This fragment's own arguments are forwarded unchanged to HomeActivity.
        Transition.transit(activity!!, HomeActivity::class.java, true, arguments)
    }

    private fun goBackToPrevious() {
        // The host activity is finished with RESULT_OK and an empty intent, so no extra data goes
        // back to the caller.
        val returnIntent = Intent()
        activity!!.setResult(Activity.RESULT_OK, returnIntent)
        activity!!.finish()
    }


}

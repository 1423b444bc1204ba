/*
 * Verifies a phone number by one-time code. It reads the phone, country code, email and otp secret
 * from the fragment arguments, shows a countdown before offering resend, and uses the SMS
 * Retriever to fill in the code automatically. Five entered characters, or a tap on verify, send
 * the code together with the stored otp secret for validation. The response branches on whether a
 * person id came back and on the login flag. Login then continues through a person-id login to
 * home or a subscription screen, while signup returns a result to the calling activity or opens
 * sign-up.
 */
package com.valvovo.merchant.loginSignup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerData
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.R
import com.valvovo.merchant.SignUpActivity
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.profile.OtherProfileScreenActivity
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment
import com.talreRix.login.AppSignatureHelper

import kotlinx.android.synthetic.main.fragment_otp.*

import org.json.JSONObject

@Suppress("UNREACHABLE_CODE")
class OTPFragment : BaseFragment() {
    private var phoneNo: String? = ""
    private var code: String? = ""
    private var email: String? = ""
    /**
     * Secret paired with the sent code. Verification sends it back and force-unwraps it, and every
     * successful resend overwrites it with the server's new value.
     */
    private var otpSecret: String? = null
    private var isLoginFlow: Boolean = false
    /**
     * Sent as is_signup_flow on resend. It is set to 0 when the arguments mark a login and 1
     * otherwise.
     */
    private var signinValue: Int = 0


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_otp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These keys must match what the caller put in the arguments. A missing key gives null,
        // and the resend handler later force-unwraps both code and phoneNo.
        phoneNo = requireArguments().getString("phone_number")
        code = requireArguments().getString("code")
        email = requireArguments().getString("email")
        otpSecret = requireArguments().getString("otpSecret")
        isLoginFlow = requireArguments().getBoolean("is_login", false)
        if (isLoginFlow) {
            signinValue = 0
        } else {
            signinValue = 1
        }
        // Click handlers and header text are set up first, then the SMS listener, then the
        // countdown, whose first tick hides the resend link.
        onclicks(code, phoneNo)
        autofillOTP()
        startTimer()
    }

    private fun onclicks(code: String?, phoneNo: String?) {
        // The header joins the string resource, the code with no separator, a space and the phone
        // number.
        requireView().findViewById<TextView>(R.id.otpHeaderTV).text = ("${getString(R.string.five_digit_otp_you_number)}${code} $phoneNo")
        requireView().findViewById<Button>(R.id.verfiyBT).setOnClickListener {
            // Empty input and input shorter than five characters each get their own toast. Only
            // five or more characters reach verification.
            if (Utils.isEmpty(otpET.text.toString())) {
                Utils.showToast(baseActivity as Activity, getString(R.string.please_enter_otp), otpET, 2)
            } else if (otpET.text.toString().length < 5) {
                Utils.showToast(baseActivity as Activity, getString(R.string.please_enter_vaild_otp), otpET, 2)
            } else {
                verfifyOTPApi(otpET.text.toString())
            }
        }
        // The countdown is stopped before leaving, and stopTimer also runs onFinish so the resend
        // prompt is restored.
        changePhone.setOnClickListener {
            stopTimer()
            baseActivity!!.onBackPressed()
        }

        backIV.setOnClickListener {

            baseActivity!!.onBackPressed()
        }
        // Resend clears the field, requests a new code, which also replaces otpSecret on success,
        // and restarts the countdown.
        resendText.setOnClickListener {
            otpET.setText("")
            sendOtpApi(code!!, phoneNo!!)
            startTimer()
        }
    }

    /**
     * Created lazily, on first use inside the retriever's success listener.
     */
    private val smsBroadcastReceiver by lazy { SMSBroadcastReceiver() }
    /**
     * Lets onDestroy unregister only a receiver that was actually registered.
     */
    private var isReceiverRegistered = false

    private fun autofillOTP() {
        // The same helper's first signature is sent with resend requests in sendOtpApi.
        Log.i("AppApplication", "appSignatures = ${AppSignatureHelper(baseActivity!!).appSignatures}")
        val client = SmsRetriever.getClient(baseActivity as Activity)
        // The receiver is registered only after startSmsRetriever succeeds. On failure a toast is
        // shown and the user has to type the code.
        client.startSmsRetriever().apply {
            addOnSuccessListener {
                val listener = object : SMSBroadcastReceiver.Listener {
                    // Setting the text fires the TextWatcher below, which submits once the field
                    // holds five characters.
                    override fun onSMSReceived(otp: String) {
                        otpET.setText(otp)
                    }

                    override fun onTimeOut() {

                    }
                }
                smsBroadcastReceiver.injectListener(listener)
                baseActivity!!.registerReceiver(smsBroadcastReceiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION))
                isReceiverRegistered = true
            }
            addOnFailureListener {
                Toast.makeText(baseActivity!!, "Problem to start listener", Toast.LENGTH_SHORT).show()
            }
        }
        otpET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // The code is submitted automatically at exactly five characters, so an
                // auto-filled "12345" is verified without tapping the button.
                if (editable!!.length == 5) {
                    Utils.hideSoftKeyboard(activity as Activity)
                    verfifyOTPApi(otpET.text.toString())
                }
            }
        })
    }

    var timer: CountDownTimer? = null

    private fun startTimer() {
        // Runs for 60 * 1500 = 90000 ms and ticks each second, so the first tick shows about 90 s
        // as minutes 1 and seconds 30, which reads "01:30".
        timer = object : CountDownTimer((60 * 1500).toLong(), 1000) {
            override fun onTick(l: Long) {
                // The synthetic view lookups give null once the view is gone, so ticks after that
                // change nothing.
                if (resendTextOne != null) {
                    resendText.visibility = View.GONE
                    val minutes = l / 1000 / 60
                    val seconds = (l / 1000) % 60
                    // Seconds below ten get a leading zero, so 65 s shows as "01:05". Minutes
                    // always get a "0" prefix.
                    if (seconds < 10)
                        resendTextOne.text = "0$minutes:0$seconds"
                    else
                        resendTextOne.text = "0$minutes:$seconds"
                }
            }

            override fun onFinish() {
                if (resendTextOne != null) {
                    resendTextOne.text = getString(R.string.if_you_didn_t_receive_a_code_resend)
                    resendText.visibility = View.VISIBLE
                }
            }
        }
        timer!!.start()
    }

    private fun sendOtpApi(code: String, phone: String) {
        // The phone is sent as code, a space, then the number. For example, code 44 and phone
        // 12345 become "44 12345".
        val params = CommonParams.Builder()
                .add("phone_no", "$code ${phone}")
                .add("community_id", Keys.DeviceConst.COMMUNITY_ID)
                .add("is_signup_flow", signinValue)
                .add("locale", when (Dependencies.hasLocale(baseActivity!!)) {
                    true -> Dependencies.getLocale(baseActivity!!)
                    false -> Dependencies.getConfig(baseActivity!!).defaultLocale!!.ident!!

                })
                .add("appSignatures", AppSignatureHelper(baseActivity!!).appSignatures[0])
                .build()
        RestClient.getApiInterface(baseActivity!!).sendOTP(params.map).enqueue(object : ResponseResolver<BaseModel>((baseActivity as Activity), false, true) {
            override fun success(baseModel: BaseModel) {
                // Only a status-200 reply replaces otpSecret, taken from the data's otp_secret
                // field.
                if (baseModel.status == 200) {
                    val `object` = JSONObject(baseModel.data.toString())
                    this@OTPFragment.otpSecret = `object`.optString("otp_secret")
                }
            }

            // A failed resend shows the error and leaves this screen.
            override fun failure(error: APIError) {
                Utils.showToast(activity as Activity, error.getMessage(), otpET, 0)
                (activity!!).onBackPressed()
            }

        })
    }

    private fun verfifyOTPApi(otp: String) {
        // Stopping first also runs onFinish, so the resend link is visible again if validation
        // fails.
        stopTimer()
        val inputMethodManager = baseActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager?.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY)
        // Throws if neither the arguments nor a resend supplied a secret.
        val params = CommonParams.Builder()
                .add("otp_secret", this.otpSecret!!)
                .add("otp", otp)
                .add("device_type", "ANDROID")
                .add("device_token", Dependencies.getFcmToken(baseActivity!!))
                .add("community_id", Keys.DeviceConst.COMMUNITY_ID)
                .add("expert_signup", 1)
                .add("locale", when (Dependencies.hasLocale(baseActivity!!)) {
                    true -> Dependencies.getLocale(baseActivity!!)
                    false -> Dependencies.getConfig(baseActivity!!).defaultLocale!!.ident!!

                })
                .build()
        RestClient.getApiInterface(baseActivity!!).valiDateOTP(params.map).enqueue(object : ResponseResolver<BaseModel>((baseActivity as Activity), true, true) {
            override fun success(baseModel: BaseModel) {
                if (baseModel.status == 200) {
                    val customerModelNew = CustomerModel()
                    // A parse failure leaves data null, which is then handled like a reply without
                    // a person id.
                    try {
                        customerModelNew.data = baseModel.toResponseModel(CustomerData::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // There are four outcomes. Person id with login saves the customer and logs
                    // in. Person id with signup reports that the number exists and returns
                    // RESULT_OK. No person id with login reports that the number does not exist
                    // and returns RESULT_OK. No person id with signup goes to the email check
                    // below.
                    if (customerModelNew.data != null && customerModelNew.data!!.personId != null) {
                        if (isLoginFlow) {
                            Utils.saveCustomerInfo(activity!!, customerModelNew)
                            apiLoginViaPersonId()
                        } else {
                            showToast(getString(R.string.number_already_exist))
                            val intent = Intent()
                            activity!!.setResult(Activity.RESULT_OK, intent)
                            activity!!.onBackPressed()
                        }
                    } else {

                        if (isLoginFlow) {
                            showToast(getString(R.string.number_not_exist))
                            val intent = Intent()
                            activity!!.setResult(Activity.RESULT_OK, intent)
                            activity!!.onBackPressed()
                        } else {
                            val bundle = Bundle()
                            bundle.putString("phone_no", phoneNo)
                            bundle.putString("code", code)
                            bundle.putBoolean("login_type", true)

                            // Without an email, SignUpActivity is opened for result with request
                            // code 21. With one, the phone bundle goes back to the caller as the
                            // activity result.
                            if (email == null) {
                                Transition.transitForResult(activity as Activity, SignUpActivity::class.java, 21, bundle, false)
                            } else {
                                val intent = Intent()
                                intent.putExtras(bundle)
                                activity!!.setResult(Activity.RESULT_OK, intent)
                                activity!!.onBackPressed()
                            }
                        }
                    }
                }
            }

            // A validation failure only shows a toast. The countdown stays stopped with resend
            // visible.
            override fun failure(error: APIError) {
                showToast(error.getMessage())
            }
        })
    }

    /**
     * Called only after the validated customer has been saved in verfifyOTPApi.
     */
    private fun apiLoginViaPersonId() {
        RestClient.getApiInterface(baseActivity!!).loginViaPerSonID(this.headerValues).enqueue(object : ResponseResolver<BaseModel>((baseActivity as Activity), true, true) {
            override fun success(baseModel: BaseModel) {
                val customerModel = CustomerModel()
                try {
                    // If parsing fails, nothing is saved and the flow stops here.
                    customerModel.data = baseModel.toResponseModel(CustomerData::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // A second parse failure stops the flow with nothing saved, matching the existing
                // note.
                if (customerModel.data == null) return
                // This has to be saved before goToSetUpProfile, which reads the customer back
                // through Dependencies.getCustomerInfo.
                Utils.saveCustomerInfo(baseActivity!!, customerModel)
                baseActivity!!.saveProfileInfo(customerModel)
                goToSetUpProfile()
            }

            override fun failure(error: APIError) {
                Utils.showToast(baseActivity as Activity, error.getMessage(), 0)
            }
        })
    }

    private fun goToSetUpProfile() {
        // Marks the activity result as cancelled before navigating onward.
        baseActivity!!.setResult(Activity.RESULT_CANCELED)
        val customer = Dependencies.getCustomerInfo(baseActivity!!)!!.data
        // Users whose account has subscription plans but who have not bought one go to goToPlan.
        // Everyone else goes straight to home.
        if (customer!!.hasSubscriptionPlans && !customer.subscriptionPlanBought) goToPlan()
        else
            Transition.transit(baseActivity as Activity, HomeActivity::class.java, true, null, false)
    }

    private fun goToPlan() {
        // When the config allows skipping, home opens anyway. Otherwise the profile screen opens
        // in subscription-buy mode with callFrom set to "Splash".
        if (Dependencies.getConfig(baseActivity!!).allowSkipSubscription)
            Transition.transit(baseActivity as Activity, HomeActivity::class.java, true, null, true)
        else {
            val bundle = Bundle()
            bundle.putString("callFrom", "Splash")
            bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.SUBSCRIPTION_BUY)
            Transition.transit(baseActivity as Activity, OtherProfileScreenActivity::class.java, false, bundle, true)
        }
    }

    /**
     * Cancelling alone would not call onFinish, so it is invoked by hand to put the UI into its
     * resend state.
     */
    private fun stopTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer!!.onFinish()
        }
    }

    override fun onDestroyView() {
        // Stopping here keeps the countdown from ticking past the view. onFinish's null check lets
        // it run while the view is being torn down.
        stopTimer()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The receiver is only registered once the SMS retriever has started
        if (isReceiverRegistered) {
            // Unregisters from the same activity that registered the receiver in autofillOTP.
            baseActivity!!.unregisterReceiver(smsBroadcastReceiver)
        }
        super.onDestroy()
    }


}

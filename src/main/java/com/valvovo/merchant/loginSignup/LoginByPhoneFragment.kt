/*
 * Takes a country dial code and a phone number, asks the server to send an OTP, and then opens
 * OTPFragment with the secret the server returns. onViewCreated reads is_login from the arguments
 * into isLoginFlow and maps it to signinValue, which is 0 for login and 1 for sign-up. checkApi
 * later sends that value as is_signup_flow. Tapping continue runs the local checks in sendOtpApi
 * and then checkApi, which builds the params and queues the request. On a 200 status the
 * otp_secret is stored and passed on with the number, the code and the flow flag. The country
 * picker writes the chosen dial code into tvCountryCode, and continue reads it back from there.
 */
package com.valvovo.merchant.loginSignup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.mukesh.countrypicker.CountryPicker
import com.mukesh.countrypicker.CountryPickerListener
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.talreRix.login.AppSignatureHelper

import org.json.JSONObject

class LoginByPhoneFragment : SocialLoginHandler(), View.OnClickListener, CountryPickerListener {

  /**
   * Created only when the country row is tapped, so onSelectCountry can only run after the picker
   * has been shown and this field set.
   */
  private lateinit var countryPicker: CountryPicker
  private var isLoginFlow: Boolean = false
  private var signinValue: Int = 0
  /**
   * Overwritten by every successful send response, and then handed to OTPFragment.
   */
  private var otpSecret: String? = ""
  private val RECORD_REQUEST_CODE = 101
  private val smsBroadcastReceiver by lazy { SMSBroadcastReceiver() }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_login_otp, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    setOnClickListener()// calling method to set listeners
    // The social rows and the skip link are hidden on this screen, even though setOnClickListener
    // still registers listeners on them.
    requireView().findViewById<RelativeLayout>(R.id.facebookRL)!!.visibility = View.GONE
    requireView().findViewById<RelativeLayout>(R.id.googleRL)!!.visibility = View.GONE
    requireView().findViewById<TextView>(R.id.skipTV)!!.visibility = View.GONE
    // requireArguments() throws if no Bundle was set. A missing key falls back to false, which the
    // branch below treats as sign-up.
    isLoginFlow = requireArguments().getBoolean("is_login", false)

    // For example, gotoPhoneNumber passes is_login as true, giving 0, and the OTP-enabled
    // gotoSignUp passes false, giving 1.
    if (isLoginFlow) {
      signinValue = 0
    } else {
      signinValue = 1
    }





    val baseActivity = baseActivity!!
    val facebookEnabled = Dependencies.getConfig(baseActivity).isFacebookEnabled
    if (facebookEnabled!!) {
      val facebookConnectId = Dependencies.getConfig(baseActivity).facebookConnectId
    }
  }

  override fun onClick(view: View?) {
    when (view?.id) {
      com.dietbuddy.expert.R.id.countryCodeLL -> {

        countryPicker = CountryPicker.newInstance(getString(R.string.select_country))
        countryPicker.setListener(this)
        countryPicker.show(childFragmentManager, "COUNTRY_PICKER")
      }
      com.dietbuddy.expert.R.id.btnContinue -> {
        // The label starts as Utils.getCountryDialCode and is replaced by any picker choice, so
        // its text is sent as it stands.
        val countryCode = requireView().findViewById<TextView>(R.id.tvCountryCode)!!.text.toString()
        val phoneNumber = requireView().findViewById<EditText>(R.id.phoneNumberET)!!.text.toString()
        sendOtpApi(countryCode, phoneNumber)
      }


      com.dietbuddy.expert.R.id.skipTV -> {
        baseActivity!!.onBackPressed()
      }

      com.dietbuddy.expert.R.id.llBack -> baseActivity!!.onBackPressed()
    }
  }

  /************************         Method to Set onClickListener          *********************/

  private fun setOnClickListener() {

    val baseActivity = baseActivity!!
    // The label is prefilled with the device's dial code before any click handling is set up.
    requireView().findViewById<TextView>(R.id.tvCountryCode)!!
      .text = Utils.getCountryDialCode(baseActivity)
    Utils.setOnClickListener(
      this,
      requireView().findViewById<Button>(R.id.btnContinue),
      requireView().findViewById<LinearLayout>(R.id.countryCodeLL),
      requireView().findViewById<RelativeLayout>(R.id.facebookRL),
      requireView().findViewById<RelativeLayout>(R.id.googleRL),
      requireView().findViewById<RelativeLayout>(R.id.llBack),
      requireView().findViewById<TextView>(R.id.skipTV),
      requireView().findViewById<RelativeLayout>(R.id.facebookRL)
    )
  }

  /************************         Method to get Callback for SELECTED COUNTRY          *********************/

  override fun onSelectCountry(name: String?, code: String?, dialCode: String?, flagDrawableResID: Int) {
    // Stores the picked dial code in the same label that continue reads.
    requireView().findViewById<TextView>(R.id.tvCountryCode)!!.text = dialCode
    countryPicker.dismiss()
  }

  /************************         Method to validate the number and send OTP          *********************/


  private fun sendOtpApi(countryCode: String, phoneNumber: String) {
    val phone = phoneNumber
    // Only emptiness and length are checked here, not whether the text is digits. For example,
    // "12345" has 5 characters and gets the valid-number toast, while 6 or more characters go on
    // to the API.
    if (Utils.isEmpty(phone)) {
      val baseActivity = baseActivity!!
      Toast.makeText(baseActivity, "Please enter a phone number", Toast.LENGTH_SHORT).show()
    } else if (phone.length < 6 ) {
      val baseActivity = baseActivity!!
      Toast.makeText(baseActivity, "Please enter a valid number", Toast.LENGTH_SHORT).show()
    } else {
      checkApi(countryCode, phoneNumber)
    }
  }


  /************************         Method to call api to send OTP          *********************/

  private fun checkApi(countryCode: String, phoneNumber: String) {
    // phone_no joins the code and the number with a space, so "+1" and "5551234" are sent as "+1
    // 5551234". The locale is the stored one if present, or else the config default's ident.
    // appSignatures takes the first entry, so get(0) throws if the helper returns an empty list.
    val params = CommonParams.Builder()
      .add("phone_no", "$countryCode $phoneNumber")
      .add("community_id", Keys.DeviceConst.COMMUNITY_ID)
      .add("is_signup_flow", signinValue)
      .add(
        "locale", if (Dependencies.hasLocale(baseActivity!!))
          Dependencies.getLocale(baseActivity!!)
        else
          Dependencies.getConfig(baseActivity!!).defaultLocale!!.ident!!
      )
      .add("appSignatures", AppSignatureHelper(baseActivity!!).getAppSignatures().get(0))
      .build()

    RestClient.getApiInterface(baseActivity!!).sendOTP(params.map)
      .enqueue(object : ResponseResolver<BaseModel>(baseActivity!!, true, true) {
        override fun success(t: BaseModel) {
          // Any other status reaches success without navigating or showing a message.
          if (t.status == 200) {
            // The data field is re-parsed from its string form so that otp_secret can be read.
            val data = JSONObject(t.data.toString())
            otpSecret = data.optString("otp_secret")
            goToOtp(phoneNumber, countryCode, otpSecret!!)
          }
        }

        override fun failure(error: APIError) {
          // Network or server errors only show a toast, and the user stays on this screen.
          showToast(error.message)
        }
      })
  }


  private fun goToOtp(phoneNumber: String, countryCode: String, secret: String) {
    // The keyboard is hidden before the swap so it does not stay open over the OTP screen.
    Utils.hideSoftKeyboard(baseActivity!!)
    val otpFragment = OTPFragment()
    val bundle = Bundle()
    bundle.putString("phone_number", phoneNumber)
    bundle.putString("code", countryCode)
    bundle.putString("otpSecret", secret)
    bundle.putBoolean("is_login", isLoginFlow)
    otpFragment.arguments = bundle
    replaceFragment(otpFragment, R.id.frame_login_signup, true)
  }
}

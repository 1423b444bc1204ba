/*
 * Shows the first screen of the login and sign-up flow, where the user picks email login, phone
 * login or account creation. onViewCreated hooks up the click handling and shows the phone button
 * only when the app config's otpFlowEnabled flag is true. onClick sends each tapped view to one
 * navigation method. Each navigation method builds a new Bundle of flags and swaps a fragment into
 * frame_login_signup. The one exception is sign-up with OTP turned off, which starts
 * SignUpActivity instead. The OTP flag is read from config again when the tap happens.
 */
package com.valvovo.merchant.loginSignup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.valvovo.merchant.R
import com.valvovo.merchant.SignUpActivity
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.structure.BaseFragment

class EmailPhoneNumberFragment : BaseFragment(), View.OnClickListener {

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_email_phone_number, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setOnClickListener()


    val baseActivity = baseActivity!!
    val otpFlowEnabled = Dependencies.getConfig(baseActivity).otpFlowEnabled
    // The config flag is nullable, so the !! throws if config leaves it null. When the flag is
    // false, the phone button keeps whatever visibility the layout gives it.
    if (otpFlowEnabled!!) {
      val btnPhoneNum = requireView().findViewById<Button>(R.id.btnPhoneNum)
      btnPhoneNum.visibility = View.VISIBLE
    }
  }


  /************************         Method to Set onClickListener          *********************/

  private fun setOnClickListener() {
    // requireView() only works once the view exists, which is why this is called from
    // onViewCreated and not earlier.
    Utils.setOnClickListener(
      this,
      requireView().findViewById<View>(R.id.btnEmail),
      requireView().findViewById<View>(R.id.btnPhoneNum),
      requireView().findViewById<View>(R.id.tvCreateAnAccount)
    )
  }

  override fun onClick(view: View?) {
    super.onClick(view)
    when (view?.id) {
      com.dietbuddy.expert.R.id.btnEmail -> gotoEmail()
      com.dietbuddy.expert.R.id.btnPhoneNum -> gotoPhoneNumber()
      com.dietbuddy.expert.R.id.tvCreateAnAccount -> gotoSignUp()
    }
  }

  private fun gotoSignUp() {
    val baseActivity = baseActivity!!
    val otpFlowEnabled = Dependencies.getConfig(baseActivity).otpFlowEnabled
    // With OTP on, sign-up reuses the phone screen with is_login set to false.
    // LoginByPhoneFragment turns that into signinValue 1 and sends it as is_signup_flow.
    if (otpFlowEnabled!!) {
      var bundle = Bundle()
      bundle.putBoolean("is_login", false)
      bundle.putBoolean("is_back_sm_screen", true)
      val loginByPhoneFragment = LoginByPhoneFragment()
      bundle.putString("signature", "Login")
      loginByPhoneFragment.arguments = bundle
      replaceFragment(loginByPhoneFragment, R.id.frame_login_signup, false)
    } else {
      // With OTP off, sign-up leaves this activity and passes login_type set to false to
      // SignUpActivity.
      val bundle = Bundle()
      bundle.putBoolean("login_type", false)
      Transition.startActivity(baseActivity, SignUpActivity::class.java, bundle, false)
    }

  }


  private fun gotoPhoneNumber() {
    val bundle = Bundle()
    bundle.putBoolean("is_back_sm_screen", true)
    // is_login set to true becomes signinValue 0 in LoginByPhoneFragment, so the OTP request is
    // marked as a login rather than a sign-up.
    bundle.putBoolean("is_login", true)
    val loginByPhoneFragment = LoginByPhoneFragment()
    bundle.putString("signature", "Login")
    loginByPhoneFragment.arguments = bundle
    replaceFragment(loginByPhoneFragment, R.id.frame_login_signup, false)
  }


  private fun gotoEmail() {
    val bundle = Bundle()
    bundle.putBoolean("is_back_sm_screen", true)
    bundle.putBoolean("phone_no", true)
    val loginByEmailFragment = LoginByEmailFragment()
    loginByEmailFragment.arguments = bundle
    replaceFragment(loginByEmailFragment, R.id.frame_login_signup, false)
  }

}

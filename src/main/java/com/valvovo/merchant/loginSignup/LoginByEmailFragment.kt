/*
 * Runs an email-first sign-in screen that has two modes, chosen by the "is_back_sm_screen"
 * argument. In email mode Continue validates the address and calls checkEmailExist. Depending on
 * the reply it shows a toast, opens sign-up, or replaces itself with PasswordFragment, passing the
 * email. In password mode Continue posts the email and password to customerLOGIN. On success it
 * stores customer, currency, config and language data, then goes to home or to the subscription
 * screen. emialActivityResult routes activity results to the inherited googleUtil or
 * callbackManager.
 */
package com.valvovo.merchant.loginSignup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerData
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.R
import com.valvovo.merchant.SignUpActivity
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.Utility.ValidateClass
import com.valvovo.merchant.appdata.AppManager
import com.valvovo.merchant.appdata.Codes
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.socialLogin.GoogleUtil
import com.valvovo.merchant.subscription.SubscriptionFragment
import com.talreRix.models.CustomerDetail.CustomerProfileData

import kotlinx.android.synthetic.main.fragment_login.*

class LoginByEmailFragment : SocialLoginHandler(), View.OnClickListener {
  var openBuildConfig = 0
  // Read once in onViewCreated. When true, the screen shows the password field and Continue calls
  // customerLOGIN instead of checkEmailExist.
  private var isBackToScreen = false
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_login, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // requireArguments throws IllegalStateException if the fragment has no arguments; a missing
    // key reads as false.
    isBackToScreen = requireArguments().getBoolean("is_back_sm_screen")
    setOnClickListener()
    facebookRL.visibility = View.GONE
    googleRL.visibility = View.GONE
    setBuildConfigMode()
    // Runs after isBackToScreen is read, because it branches on it.
    checkOTPFlow()
  }

  private fun setBuildConfigMode() {
  }

  // Only the password branch relabels continueBT, to sign_in; the email branch keeps the label
  // from the layout.
  private fun checkOTPFlow() {
    if (isBackToScreen) {
      rlPassword.visibility = View.VISIBLE
      llBack.visibility = View.VISIBLE
      frogotPasswordTV.visibility = View.VISIBLE
      tvEnterEmail.visibility = View.GONE
      continueBT.text = getString(R.string.sign_in)
    } else {
      rlPassword.visibility = View.GONE
      llBack.visibility = View.GONE
      frogotPasswordTV.visibility = View.GONE
      tvEnterEmail.visibility = View.VISIBLE
    }
  }

  private fun setOnClickListener() {
    Utils.setOnClickListener(this, continueBT, facebookRL, skipTV, llBack, googleRL, showhidePwd, frogotPasswordTV)
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.continueBT -> apiCheckUserExist()
      R.id.skipTV, R.id.llBack -> baseActivity!!.onBackPressed()
      R.id.googleRL -> googleUtil!!.login()
      R.id.showhidePwd -> showHide()
      R.id.frogotPasswordTV -> addFragmentToBackStack(ForgotPassword(), R.id.frame_login_signup)
    }
  }

  // Decides by comparing the button's current label with the view string. On "view" it drops the
  // transformation so the text shows and relabels the button to hide; otherwise it restores
  // masking. Both paths put the cursor back at the end of the text after the swap.
  private fun showHide() {
    if (showhidePwd.text == getString(R.string.view)) {
      showhidePwd.text = getString(R.string.hide)
      passwordET.transformationMethod = null
      passwordET.setSelection(passwordET.text!!.length)
    } else {
      showhidePwd.text = getString(R.string.view)
      passwordET.transformationMethod = PasswordTransformationMethod()
      passwordET.setSelection(passwordET.text!!.length)
    }
  }

  // Request code 9 is a finished child screen, RC_SIGN_IN is Google sign-in, and anything else goes to
  // the Facebook callback manager, which may be null.
  fun emialActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (9 == requestCode) {
      if (resultCode == Activity.RESULT_OK) {
        goBackToPrevious()
      }
    } else if (requestCode == GoogleUtil.RC_SIGN_IN) {
      // Google sign-in result
      googleUtil!!.onActivityResult(data)
    } else {
      callbackManager?.onActivityResult(requestCode, resultCode, data)
    }
  }

  // Checks run in order: a blank email (whitespace only counts as blank), then the email format,
  // then, in password mode only, an empty password. Each failure shows a toast anchored to a view
  // and returns, so only input that passes every check reaches a network call.
  private fun apiCheckUserExist() {
    if (emailET.text?.trim().isNullOrEmpty()) {
      Utils.showToast(baseActivity!!, getString(R.string.please_enter_email_id), emailET, 0)
      return
    }
    val vc = ValidateClass(baseActivity!!)
    if (!vc.checkEmail(emailET, "", false)) {
      Utils.showToast(baseActivity!!, getString(R.string.email_field_invalid), emailET, 0)
      return
    }
    if (!isBackToScreen) checkUserApi(vc) else {
      if (Utils.isEmpty(passwordET.text.toString())) Utils.showToast(baseActivity!!, getString(R.string.please_enter_password), continueBT, 0) else checkPassword()
    }
  }

  // The locale is the saved one if present; otherwise it falls back to the config's default locale
  // identifier.
  private fun checkPassword() {
    val params = CommonParams.Builder()
        .add("device_type", "ANDROID")
        .add("device_token", Dependencies.getFcmToken(baseActivity!!))
        .add("community_id", Keys.DeviceConst.COMMUNITY_ID)
        .add("email", emailET.text.toString())
        .add("locale", if (Dependencies.hasLocale(baseActivity!!)) Dependencies.getLocale(baseActivity!!) else Dependencies.getConfig(baseActivity!!).defaultLocale!!.ident!!)
        .add("password", passwordET.text.toString()).build()
    RestClient.getApiInterface(baseActivity!!).customerLOGIN(params.map).enqueue(object : ResponseResolver<BaseModel>(baseActivity!!, true, false) {
      override fun success(baseModel: BaseModel) {
        val response = CustomerModel()
        // A conversion failure is printed and swallowed here, which leaves response.data unset for
        // the steps below.
        try {
          response.data = baseModel.toResponseModel(CustomerData::class.java)
        } catch (e: Exception) {
          e.printStackTrace()
        }
        // The config is read, given the new community customizations and written back, so its
        // other fields are kept. The language switch comes last.
        Utils.saveCustomerInfo(activity!!, response)
        Dependencies.setCurrency(activity!!, response.data!!.currency!!, response.data!!.currencySymbol!!)
        baseActivity!!.saveProfileInfo(response)
        Utils.hideSoftKeyboard(activity!!)
        val config = Dependencies.getConfig(activity!!)
        config.communityCustomizations = response.data!!.communityCustomizations!!
        Dependencies.saveConfig(activity!!, config)
        AppManager.instance.setLanguage(activity!!, response.data!!.personLocale!!.androidIdent!!, response.data!!.personLocale!!.name!!, true, false)
        // The plan screen is forced only when the account has plans and the config disallows
        // skipping. Example: with plans true and allowSkipSubscription false, expired true goes to
        // plans even if bought; expired false with bought true goes home; expired false with
        // bought false goes to plans. Every other case goes home.
        when {
          response.data!!.hasSubscriptionPlans && !Dependencies.getConfig(baseActivity!!).allowSkipSubscription -> when {
            response.data!!.subscriptionExpired -> goToPlan()
            response.data!!.subscriptionPlanBought -> gotoHome()
            else -> goToPlan()
          }
          else -> gotoHome()
        }
      }

      // Login errors only show the API message; the entered email and password stay in place.
      override fun failure(error: APIError) {
        Utils.showToast(activity!!, error.message, continueBT, 0)
      }
    })
  }

  // Unlike checkPassword, this locks the form with progressStart. Both the success and the failure
  // callbacks call progressStop once they finish.
  private fun checkUserApi(validateClass: ValidateClass) {
    progressStart()
    val params = CommonParams.Builder()
        .add("email", emailET.text.toString())
        .add("community_id", Keys.DeviceConst.COMMUNITY_ID)
        .add("locale", if (Dependencies.hasLocale(baseActivity!!)) Dependencies.getLocale(baseActivity!!) else Dependencies.getConfig(baseActivity!!).defaultLocale!!.ident!!)
        .build()
    RestClient.getApiInterface(baseActivity!!).checkEmailExist(params.map).enqueue(object : ResponseResolver<BaseModel>(baseActivity!!, false, true) {
      override fun success(baseModel: BaseModel) {
        Log.d("Success", baseModel.message)
        // The profile is copied field by field into a CustomerData and saved before any branching.
        // It is therefore stored even when the reply only leads to a toast or to sign-up.
        // givenName and emailStatus are copied as they are; image, email, personId and communityId
        // are copied only when non-null.
        val data = baseModel.toResponseModel(CustomerProfileData::class.java)
        val customerData = CustomerData()
        customerData.givenName = data.givenName
        customerData.emailStatus = data.emailStatus
        data.image?.let { customerData.image = it }
        data.email?.let { customerData.email = it }
        data.personId?.let { customerData.personId = it }
        data.communityId?.let { customerData.communityId = it }
        val model = CustomerModel()
        model.data = customerData
        Dependencies.saveCustomerInfo(baseActivity!!, model)
        when {
          // Empty data means no account exists for this email
          baseModel.data.toString() == "{}" -> Transition.startActivity(activity!!, SignUpActivity::class.java)
          else -> {
            val bundle = Bundle()
            // emailET is disabled while the request runs, so this normally repeats a check that
            // already passed in apiCheckUserExist.
            if (validateClass.checkEmail(emailET, "", false)) {
              bundle.putString("email", emailET.text.toString())
            }
            // Only "accepted" moves on. The four listed blocked statuses each show their own
            // toast, and any other value ends with no visible change beyond the saved data.
            when (data.emailStatus) {
              "banned" -> Utils.showToast(activity!!, getString(R.string.your_email_id_has_been_banned), emailET, 0)
              "pending_email_confirmation" -> Utils.showToast(activity!!, getString(R.string.kindly_confirm_your_email_by_visiting_your_email_inbox), emailET, 0)
              "deleted_user" -> Utils.showToast(activity!!, getString(R.string.user_with_this_email_Id_has_been_deleted), emailET, 0)
              "pending_consent" -> Utils.showToast(activity!!, getString(R.string.your_email_has_a_pending_consent), emailET, 0)
              "accepted" -> {
                // Always false here, because checkUserApi is only called when isBackToScreen is
                // false.
                bundle.putBoolean("is_back_sm_screen", isBackToScreen)
                gotoPassword(bundle)
              }
            }
          }
        }
        progressStop()
      }

      override fun failure(error: APIError) {
        progressStop()
        val bundle = Bundle()
        // Two failure codes lead to sign-up. EMAIL_DOES_NOT_EXIST sends the text as "email" if it
        // passes the format check, otherwise as "username". Status 201 sends it only as "email",
        // or an empty bundle if the check fails. Any other error just re-enables the form, with no
        // message.
        if (error.statusCode == Codes.StatusCode.EMAIL_DOES_NOT_EXIST.statusCode) {
          if (validateClass.checkEmail(emailET, "", false)) {
            bundle.putString("email", emailET.text.toString())
          } else bundle.putString("username", emailET.text.toString())
          goToSignup(bundle)
        } else if (error.statusCode == 201) {
          if (validateClass.checkEmail(emailET, "", false)) {
            bundle.putString("email", emailET.text.toString())
          }
          goToSignup(bundle)
        }
      }
    })
  }

  private fun gotoHome() {
    // Forwards this fragment's own arguments, including is_back_sm_screen, to HomeActivity.
    Transition.transit(baseActivity!!, HomeActivity::class.java, true, arguments, true)
  }

  private fun goToPlan() {
    val bundle = Bundle()
    bundle.putString("callFrom", "Splash")
    val fragment = SubscriptionFragment()
    fragment.arguments = bundle
    addFragment(fragment, R.id.frame_login_signup)
  }

  private fun goToSignup(bundle: Bundle) {
    Transition.startActivity(baseActivity!!, SignUpActivity::class.java, bundle, false)
  }

  // Paired with progressStop. The button shows please_wait, and both the button and the email
  // field are disabled so a second check cannot start while one is pending.
  private fun progressStart() {
    progressBr.visibility = View.VISIBLE
    continueBT.text = getString(R.string.please_wait)
    continueBT.isEnabled = false
    emailET.isEnabled = false
  }

  // Restores the continue_login label rather than sign_in; it is only reached from the email-mode
  // check.
  private fun progressStop() {
    progressBr.visibility = View.GONE
    continueBT.text = getString(R.string.continue_login)
    continueBT.isEnabled = true
    emailET.isEnabled = true
  }

  private fun gotoPassword(bundle: Bundle) {
    val fragment = PasswordFragment()
    fragment.arguments = bundle
    replaceFragment(fragment, R.id.frame_login_signup, true)
  }
}

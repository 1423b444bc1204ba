/*
 * sendBT runs apiForgotPassword, which checks the email locally before any network call: first for
 * empty, then for format. Each failed check shows its own toast and stops. A valid email is sent
 * with the community id and a locale. On success the keyboard is hidden and
 * EmailConfirmationFragment is shown as a dialog over the activity, with this fragment still
 * beneath it. backIV goes back through the activity.
 */
package com.valvovo.merchant.loginSignup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.Utility.ValidateClass
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment
import com.talreRix.login.EmailConfirmationFragment

import kotlinx.android.synthetic.main.fragment_forgot_password.*

/**
 * The forgot-password step of the login screens: asks the server to mail a reset link to the
 * entered email, then shows the email notice in its reset-password mode (ScreenType 1).
 */
class ForgotPassword : BaseFragment() {

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_forgot_password, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The fragment itself is the click listener for both views, and onClick routes by view id.
    Utils.setOnClickListener(this, sendBT, backIV)
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.sendBT -> apiForgotPassword()
      R.id.backIV -> baseActivity!!.onBackPressed()
    }
  }

  private fun apiForgotPassword() {
    // The text is trimmed first, so an email of only spaces counts as empty.
    if (emailET.text?.trim().isNullOrEmpty()) {
      Utils.showToast(baseActivity!!, getString(R.string.please_enter_email_id), emailET, 0)
      return
    }
    if (!ValidateClass(baseActivity!!).checkEmail(emailET, "", false)) {
      Utils.showToast(baseActivity!!, getString(R.string.email_field_invalid), emailET, 0)
      return
    }
    // A saved locale is used first. Without one, the config's default locale ident is sent, and
    // that ident must then be present.
    val params = CommonParams.Builder()
        .add("email", emailET.text.toString().trim())
        .add("community_id", Keys.DeviceConst.COMMUNITY_ID)
        .add("locale", if (Dependencies.hasLocale(baseActivity!!)) Dependencies.getLocale(baseActivity!!) else Dependencies.getConfig(baseActivity!!).defaultLocale!!.ident!!)
        .build()
    RestClient.getApiInterface(baseActivity!!).forgotPassword(params.map, headerValues).enqueue(object : ResponseResolver<BaseModel>(baseActivity!!, true, true) {
      override fun success(baseModel: BaseModel) {
        Utils.hideSoftKeyboard(baseActivity!!)
        val fragment = EmailConfirmationFragment()
        val bundle = Bundle()
        bundle.putInt("ScreenType", 1)
        fragment.arguments = bundle
        fragment.show(baseActivity!!.supportFragmentManager, "")
      }

      override fun failure(error: APIError) {
        // Server errors are shown against emailET, the same way as the local checks.
        Utils.showToast(baseActivity!!, error.message, emailET, 0)
      }
    })
  }
}

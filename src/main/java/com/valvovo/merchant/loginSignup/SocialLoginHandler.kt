/*
 * Signs a user in through Facebook and the app's backend, then sends them to the next screen.
 * onSocialLogin stores the Facebook result in fbLoginData and calls facebookLogin, which posts it
 * to the server. For an existing account the reply leads straight to apiLoginViaPersonID. A new or
 * pending-consent account first sees a terms dialog, and accepting it posts consent through
 * apiCheckPolicies. socialLoginInit must run before goTofacebookLogin, and customerModel carries
 * the session from the first reply into the consent call.
 */
package com.valvovo.merchant.loginSignup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerData
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.socialLogin.FacebookLogin
import com.valvovo.merchant.socialLogin.FacebookLoginData
import com.valvovo.merchant.socialLogin.GoogleUtil
import com.valvovo.merchant.socialLogin.OnFacebookLoginListener
import com.valvovo.merchant.structure.BaseFragment
import com.valvovo.merchant.subscription.SubscriptionFragment
import com.talreRix.models.CustomerDetail.CustomerProfileData

/**
 * Listens for results from FacebookLogin and for Google sign-in callbacks from GoogleUtil. Every
 * step dereferences activity!!, so calls made while the fragment is detached throw.
 */
open class SocialLoginHandler : BaseFragment(), OnFacebookLoginListener, GoogleUtil.GoogleLoginListener {

    /**
     * Set by the success of facebookLogin or apiCheckPolicies. apiCheckPolicies reads its session
     * token, so facebookLogin must have succeeded first.
     */
    private var customerModel: CustomerModel? = null
    private var socialLogin: FacebookLogin? = null
    var fbLoginData: FacebookLoginData? = null
    var googleUtil: GoogleUtil? = null
    var callbackManager: CallbackManager? = null
    private var isFromSignUp = false
    /**
     * When true, gotoHome finishes the host activity with RESULT_OK instead of opening
     * HomeActivity.
     */
    private var isBackToScreen = false

    fun goTofacebookLogin() {
        // The safe call does nothing until socialLoginInit has created socialLogin.
        socialLogin?.doLogin()
    }

    /**
     * type is not used. The data is stored first because facebookLogin reads it only through
     * fbLoginData.
     */
    override fun onSocialLogin(type: Int, loginData: FacebookLoginData?) {
        Log.e("facebook data==", "" + loginData)
        fbLoginData = loginData
        facebookLogin()
    }

    override fun onLogin(account: GoogleSignInAccount?) {

    }

    override fun onCancel() {

    }

    override fun onError() {

    }

    fun socialLoginInit() {
        // The cast below needs the host to be a LoginSignUpActivity, or it throws
        // ClassCastException.
        FacebookSdk.sdkInitialize(activity!!)
        socialLogin = FacebookLogin(this)
        callbackManager = socialLogin!!.loginViaFacebook(this)
        googleUtil = GoogleUtil.GoogleBuilder(activity as LoginSignUpActivity, this).build()
    }


    private fun facebookLogin() {

        // A null first name, last name, email or picture throws NullPointerException here, before
        // the empty-email check further down.
        val params = CommonParams.Builder()
                .add("community_id", Keys.DeviceConst.COMMUNITY_ID)
                .add("device_token", Dependencies.getFcmToken(activity!!))
                .add("device_type", "ANDROID")
                .add("given_name", fbLoginData?.firstName!!)
                .add("family_name", fbLoginData?.lastName!!)
                .add("email", fbLoginData?.email!!)
                .add("fb_id", fbLoginData!!.socialUserID)
                .add("image", fbLoginData?.picBig!!)

        // An empty email ends the flow with a toast, so no request is sent without one.
        if (fbLoginData?.email!!.isNotEmpty()) {
            params.add("email", fbLoginData?.email!!)

            RestClient.getApiInterface(activity!!).fbLogin(params.map).enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                override fun success(baseModel: BaseModel) {

                    // The branch below is chosen from this parse, which sits outside the try. The
                    // model that is stored comes from a second parse that is guarded.
                    val data = baseModel.toResponseModel(CustomerData::class.java)
                    val customerModel = CustomerModel()

                    try {
                        customerModel.data = baseModel.toResponseModel(CustomerData::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    this@SocialLoginHandler.customerModel = customerModel
                    // Goes straight to login only for an existing, consented account. For example,
                    // hasSignup 0 with status "active" logs in. hasSignup 1, or hasSignup 0 with
                    // "pending_consent", shows the terms dialog instead.
                    if (data.hasSignup != 1 && data.membershipStatus != "pending_consent") {
                        val profileData = CustomerProfileData()
                        profileData.id = customerModel.data?.id?.toString()
                        profileData.personId = customerModel.data?.personId
                        profileData.communityId = customerModel.data?.communityId
                        profileData.email = customerModel.data?.email
                        profileData.givenName = customerModel.data?.givenName
                        profileData.image = customerModel.data?.image
                        profileData.emailStatus = "accepted"

                        // Saved before apiLoginViaPersonID, which builds its request from
                        // Dependencies.getPersonID and getSessionToken rather than from this
                        // model.
                        Utils.saveCustomerInfo(activity!!, customerModel)
                        apiLoginViaPersonID()
                    } else {
                        // New sign-up or pending consent: the policies must be accepted first
                        AlertDialog.Builder(activity!!)
                                .setMessage("By continuing you agree with our Terms & conditions and Privacy Policy")
                                .setCancelable(false)
                                .setTitle("Terms and Conditions")
                                .setPositiveButton("View Policies ") { dialog, which ->
                                    apiCheckPolicies()
                                }.setNegativeButton("Cancel") { dialog, which ->

                                    dialog.dismiss()
                                }.show()
                    }
                }

                override fun failure(error: APIError) {
                    // A failed request only shows the server message, and the user stays on the
                    // current screen.
                    Toast.makeText(context, error.message, Toast.LENGTH_LONG).show()
                }
            })
        } else {

            Toast.makeText(context, "Could not get email address from Facebook and can't create an account without email.", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Called only from the terms dialog's positive button. A null customerModel, data or session
     * token throws before any request is made.
     */
    internal fun apiCheckPolicies() {
        val params = CommonParams.Builder()
                .add("session_token", customerModel?.data?.sessionToken!!)
                .add("consent", "accepted")
                .build()

        RestClient.getApiInterface(activity!!).checkPolicies(params.map)
                .enqueue(object : ResponseResolver<BaseModel>(activity!!, false, true) {
                    override fun success(baseModel: BaseModel) {
                        val customerModel = CustomerModel()

                        try {
                            // The consent reply replaces both the held customer and the saved one
                            // before the final login.
                            customerModel.data = baseModel.toResponseModel(CustomerData::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        this@SocialLoginHandler.customerModel = customerModel

                        Utils.saveCustomerInfo(activity!!, customerModel)
                        val profileData = CustomerProfileData()
                        profileData.id = customerModel.data?.id?.toString()
                        profileData.personId = customerModel.data?.personId
                        profileData.communityId = customerModel.data?.communityId
                        profileData.email = customerModel.data?.email
                        profileData.givenName = customerModel.data?.givenName
                        profileData.image = customerModel.data?.image
                        profileData.emailStatus = "accepted"
                        apiLoginViaPersonID()

                    }

                    override fun failure(error: APIError) {
                        Toast.makeText(context, error.message, Toast.LENGTH_LONG).show()
                    }
                })
    }

    /**
     * Shared last step for both paths. It stores the customer, sets the currency, then picks
     * between the plan screen and home.
     */
    internal fun apiLoginViaPersonID() {
        val profileParams = CommonParams.Builder()
                .add("community_id", Keys.DeviceConst.COMMUNITY_ID)
                .add("person_id", Dependencies.getPersonID(activity!!))
                .add("session_token", Dependencies.getSessionToken(activity!!))
                .add("device_type", "ANDROID")
                .build()

        RestClient.getApiInterface(activity!!).loginViaPerSonID(profileParams.map)
                .enqueue(object : ResponseResolver<BaseModel>(activity!!, false, true) {
                    override fun success(baseModel: BaseModel) {
                        val customerModel = CustomerModel()
                        try {
                            customerModel.data = baseModel.toResponseModel(CustomerData::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        Utils.saveCustomerInfo(activity!!, customerModel)
                        // Throws if the reply lacks a currency or currency symbol, so routing
                        // never runs in that case.
                        Dependencies.setCurrency(activity!!, customerModel.data!!.currency!!, customerModel.data!!.currencySymbol!!)

                        // Plans are required only when the stored customer info has subscription
                        // plans and the config forbids skipping. In that case an expired or
                        // never-bought plan opens the plan screen. For example, expired false and
                        // bought false gives goToPlan. With allowSkipSubscription true, the user
                        // always goes home.
                        if (Dependencies.getCustomerInfo(baseActivity!!)!!.data!!.hasSubscriptionPlans && !Dependencies.getConfig(baseActivity!!).allowSkipSubscription) {
                            if (customerModel.data!!.subscriptionExpired)
                                goToPlan()
                            else if (!customerModel.data!!.subscriptionPlanBought) {
                                goToPlan()
                            } else
                                gotoHome()
                        } else {
                            gotoHome()
                        }
                    }

                    override fun failure(error: APIError) {
                        Toast.makeText(context, error.message, Toast.LENGTH_LONG).show()
                    }
                })
    }

    private fun gotoHome() {
        if (isBackToScreen) {
            goBackToPrevious()
        } else {
            // The fragment's own arguments are forwarded unchanged to HomeActivity.
            val bundle = arguments
            Transition.transit(activity!!, HomeActivity::class.java, true, bundle, true)
        }
    }

    private fun goToPlan() {
        val bundle = Bundle()
        // The plan screen is added into frame_login_signup, so the host layout must contain that
        // container.
        bundle.putString("callFrom", "Splash")
        val subscriptionFragment = SubscriptionFragment()
        subscriptionFragment.arguments = bundle
        addFragment(subscriptionFragment, R.id.frame_login_signup)
    }

    fun goBackToPrevious() {
        // The result intent carries no extras. Only the RESULT_OK code tells the caller that login
        // succeeded.
        val resultIntent = Intent()
        activity!!.setResult(Activity.RESULT_OK, resultIntent)
        activity!!.finish()
    }
}

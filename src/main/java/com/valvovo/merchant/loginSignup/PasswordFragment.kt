/*
 * Shows a password screen for signing in to an account whose email or username arrives in the
 * fragment arguments. onViewCreated wires the click handlers, reads the arguments and fills the
 * greeting and avatar from the stored customer record, then focuses the password field. Continue
 * checks the field, locks the form with progressStart and sends a login request carrying the
 * device token, a fixed community id, a locale and the password. On success the returned customer
 * data is saved and applied to currency, config and language before navigating to the subscription
 * screen or home. On failure the form is unlocked and the error is shown.
 */
package com.valvovo.merchant.loginSignup

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerData
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.R
import com.valvovo.merchant.SignUpActivity
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.AppManager
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment
import com.valvovo.merchant.subscription.SubscriptionFragment
import java.util.Locale

class PasswordFragment : BaseFragment(), View.OnClickListener {

    /**
     * Sent as the "email" login parameter; stays empty when there are no arguments or they hold
     * neither key.
     */
    private var email = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_password, container, false)
    }

    /**
     * Runs after onCreateView has returned the inflated layout, so requireView can find the views
     * used below.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListener()
        getBundleData()
    }

    private fun getBundleData() {
        // "email" wins; "username" is read only when email is missing or empty, so email="" with
        // username="jo" sends "jo".
        arguments?.let {
            email = it.getString("email", "")

            if (email.isEmpty()) {
                email = it.getString("username", "")
            }
        }
        // UI setup, focus and keyboard run even when there are no arguments.
        setInitialUI()
        requireView().findViewById<AppCompatEditText>(R.id.passwordET).requestFocus()
        Utils.showKeyBoard(requireActivity())
    }

    private fun setInitialUI() {
        // Greeting and avatar come from the locally stored customer, not from the arguments; with
        // no stored customer these views keep their layout defaults.
        val customer = Dependencies.getCustomerInfo(requireActivity())
        if (customer != null) {
            requireView().findViewById<AppCompatTextView>(R.id.nameTV).text = "${getString(R.string.hi)}${customer.data!!.givenName}"

            // An empty image or a URL containing the missing-image path shows an initial letter on
            // a circle tinted by getRandomAndroidColor instead of the photo, e.g. givenName
            // "maria" shows "M".
            if (customer.data!!.image.isNullOrEmpty() || customer.data!!.image!!.contains("/images/original/missing.png")) {
                requireView().findViewById<TextView>(R.id.userImageNo).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.userImage).visibility = View.INVISIBLE

                requireView().findViewById<TextView>(R.id.userImageNo).backgroundTintList = ColorStateList.valueOf(getRandomAndroidColor())

                if (!customer.data!!.givenName.isNullOrEmpty())
                    requireView().findViewById<TextView>(R.id.userImageNo).text = customer.data!!.givenName!!.substring(0, 1).uppercase(Locale.getDefault())
            } else {
                // The letter view is GONE here but the photo is only INVISIBLE above, so the
                // hidden photo still keeps its space in the layout.
                requireView().findViewById<TextView>(R.id.userImageNo).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.userImage).visibility = View.VISIBLE

                // Glide loads the URL as a bitmap, cropped to a circle and fitted to the view,
                // with the transformed result cached on disk and a placeholder shown until it
                // arrives.
                Glide.with(requireActivity())
                        .asBitmap()
                        .apply(RequestOptions()
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .placeholder(R.drawable.ic_user_placeholder)
                                .circleCrop())
                        .load(customer.data!!.image)
                        .into(requireView().findViewById<ImageView>(R.id.userImage))
            }

        }
    }

    /**
     * Registers this fragment as the click handler for these five views; onClick dispatches on
     * their ids.
     */
    private fun setOnClickListener() {
        Utils.setOnClickListener(this,
                requireView().findViewById(R.id.btnContinue),
                requireView().findViewById(R.id.backIv),
                requireView().findViewById(R.id.frogotPasswordTV),
                requireView().findViewById(R.id.showhidePwd),
                requireView().findViewById(R.id.createAccountTV))
    }

    /**
     * A null view or an id not listed here falls through the when with no action.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.dietbuddy.expert.R.id.backIv -> requireActivity().onBackPressed()
            com.dietbuddy.expert.R.id.createAccountTV -> {
                goToSignup()
            }
            com.dietbuddy.expert.R.id.btnContinue -> {
                apiSignIn()
            }
            com.dietbuddy.expert.R.id.backIV -> requireActivity().onBackPressed()
            com.dietbuddy.expert.R.id.showhidePwd -> {
                showHide()
            }
            com.dietbuddy.expert.R.id.frogotPasswordTV -> {
                addFragmentToBackStack(ForgotPassword(), R.id.frame_login_signup)
            }
        }
    }

    private fun goToSignup() {
        Transition.Transition.startActivity(requireActivity(), SignUpActivity::class.java)
    }

    /**
     * The toggle's own label is the state: text equal to "view" means the password is masked now.
     * A null transformation method shows plain text, and setSelection puts the cursor at the end
     * so typing continues after the last character.
     */
    private fun showHide() {
        if (requireView().findViewById<AppCompatTextView>(R.id.showhidePwd).text == getString(R.string.view)) {
            requireView().findViewById<AppCompatTextView>(R.id.showhidePwd).text = getString(R.string.hide)
            requireView().findViewById<AppCompatEditText>(R.id.passwordET).transformationMethod = null
            requireView().findViewById<AppCompatEditText>(R.id.passwordET).setSelection(requireView().findViewById<AppCompatEditText>(R.id.passwordET).text!!.length)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.showhidePwd).text = getString(R.string.view)
            requireView().findViewById<AppCompatEditText>(R.id.passwordET).transformationMethod = PasswordTransformationMethod()
            requireView().findViewById<AppCompatEditText>(R.id.passwordET).setSelection(requireView().findViewById<AppCompatEditText>(R.id.passwordET).text!!.length)
        }
    }

    private fun apiSignIn() {
        // Utils.isEmpty is the only check before the request is built.
        if (Utils.isEmpty(requireView().findViewById<AppCompatEditText>(R.id.passwordET).text.toString()))
            Utils.showToast(requireActivity(), getString(R.string.please_enter_password), requireView().findViewById(R.id.btnContinue), 0)
        else {
            // The form is locked before the request so further Continue taps cannot enqueue
            // another login while this one is pending.
            progressStart()

            val params = CommonParams.Builder()
                    .add("device_type", "ANDROID")
                    .add("device_token", Dependencies.getFcmToken(requireActivity()))
                    .add("community_id", Keys.DeviceConst.COMMUNITY_ID)
                    .add("email", email)
                    .add("locale", if (Dependencies.hasLocale(requireActivity())) Dependencies.getLocale(requireActivity()) else Dependencies.getConfig(requireActivity()).defaultLocale!!.ident!!)
                    .add("password", requireView().findViewById<AppCompatEditText>(R.id.passwordET).text.toString())
                    .build()

            RestClient.getApiInterface(requireActivity()).customerLOGIN(params.map).enqueue(object : ResponseResolver<BaseModel>(requireActivity(), false, true) {
                override fun success(baseModel: BaseModel) {
                    // The response can arrive after the fragment is detached or its view
                    // destroyed, when requireActivity and requireView would throw, so the callback
                    // returns early.
                    if (!isAdded || view == null) return
                    progressStop()

                    val response = CustomerModel()
                    try {
                        response.data = baseModel.toResponseModel<CustomerData>(CustomerData::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Persists the customer, currency and profile before the config and language
                    // steps below.
                    Utils.saveCustomerInfo(requireActivity(), response)
                    Dependencies.setCurrency(requireActivity(), response.data!!.currency!!, response.data!!.currencySymbol!!)
                    baseActivity!!.saveProfileInfo(response)

                    Utils.hideSoftKeyboard(requireActivity())

                    // Reads the saved config, replaces only communityCustomizations and saves it
                    // back, so other config values are kept.
                    val config = Dependencies.getConfig(requireActivity())
                    config.communityCustomizations = response.data!!.communityCustomizations!!
                    Dependencies.saveConfig(requireActivity(), config)

                    // Applies the account's own locale, using its android ident and name.
                    AppManager.getInstance().setLanguage(requireActivity(), response.data!!.personLocale!!.androidIdent!!, response.data!!.personLocale!!.name!!, true, false)

                    // Goes to the plan screen only if the account has plans, the config forbids
                    // skipping, and the subscription is expired or was never bought. For example,
                    // plans=true, skip=false, expired=false, bought=false opens plans; plans=true,
                    // skip=true goes home.
                    if (response.data!!.hasSubscriptionPlans && !Dependencies.getConfig(baseActivity!!).allowSkipSubscription && (response.data!!.subscriptionExpired || !response.data!!.subscriptionPlanBought)) {
                        goToPlan()
                    } else
                        gotoHome()

                }

                override fun failure(error: APIError) {
                    if (!isAdded || view == null) return
                    // Unlocks the form so the user can correct the password and retry.
                    progressStop()
                    Utils.showToast(requireActivity(), error.message, requireView().findViewById(R.id.btnContinue), 0)
                }
            })
        }
    }

    /**
     * This fragment's arguments are passed on to HomeActivity.
     */
    private fun gotoHome() {
        Transition.Transition.transit(requireActivity(), HomeActivity::class.java, true, arguments, true)
    }

    /**
     * The subscription screen is opened in the login container with callFrom set to "Splash",
     * using addFragment rather than the addFragmentToBackStack used for forgot password.
     */
    private fun goToPlan() {
        val bundle = Bundle()
        bundle.putString("callFrom", "Splash")
        val fragment = SubscriptionFragment()
        fragment.arguments = bundle
        addFragment(fragment, R.id.frame_login_signup)
    }

    /**
     * While the request is in flight, hides the show/hide toggle, relabels Continue and disables
     * it, forgot-password and the field. progressStop reverses each change, restoring the label
     * from continue_login.
     */
    private fun progressStart() {
        requireView().findViewById<ProgressBar>(R.id.progressBr).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.showhidePwd).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnContinue).text = getString(R.string.please_wait)
        requireView().findViewById<Button>(R.id.btnContinue).isEnabled = false
        requireView().findViewById<TextView>(R.id.frogotPasswordTV).isEnabled = false
        requireView().findViewById<AppCompatEditText>(R.id.passwordET).isEnabled = false
    }

    private fun progressStop() {
        requireView().findViewById<ProgressBar>(R.id.progressBr).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.showhidePwd).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btnContinue).text = getString(R.string.continue_login)
        requireView().findViewById<Button>(R.id.btnContinue).isEnabled = true
        requireView().findViewById<TextView>(R.id.frogotPasswordTV).isEnabled = true
        requireView().findViewById<AppCompatEditText>(R.id.passwordET).isEnabled = true
    }
}

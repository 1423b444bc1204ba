/*
 * Collects a new merchant account's name, email, phone, password and the required custom fields
 * from the stored app config, checks them, and posts them to a sign-up endpoint. A tap on the
 * sign-up button runs validate. When required custom fields exist it then runs
 * validateCustomeData, which ends in validateFileUpload, and then goToSignup. That either requests
 * an OTP and waits for the verification screen's result in onActivityResult, or calls
 * signupNormalApi directly. On success the returned user is saved and a second call logs in by
 * person id. The user then goes to a plan purchase screen, to profile setup, or to an email
 * confirmation sheet. Custom field values are read back from the stored config. File-upload fields
 * instead live in arrayListFileUpload, which picker results and uploads fill in.
 */
package com.valvovo.merchant

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.easyfilepicker.activity.AudioPickActivity
import com.easyfilepicker.activity.ImagePickActivity
import com.easyfilepicker.activity.NormalFilePickActivity
import com.easyfilepicker.activity.VideoPickActivity
import com.easyfilepicker.filter.entity.AudioFile
import com.easyfilepicker.filter.entity.ImageFile
import com.easyfilepicker.filter.entity.NormalFile
import com.easyfilepicker.filter.entity.VideoFile
import com.mukesh.countrypicker.CountryPicker
import com.mukesh.countrypicker.CountryPickerListener
import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.File
import com.valvovo.merchant.Module.AppConfig.PersonCustomField
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerData
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.Utility.DocumentUtils
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.Utility.ValidateClass
import com.valvovo.merchant.adapter.FileUploadAdapter
import com.valvovo.merchant.appdata.AppManager
import com.valvovo.merchant.appdata.Codes
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.customView.CustomFieldCheckBoxSignUp
import com.valvovo.merchant.customView.ProductPostingCustomView.CustomFieldPostingNumericView
import com.valvovo.merchant.dialog.DialogwithList
import com.valvovo.merchant.listeners.OnFileItemSelectedListeners
import com.valvovo.merchant.listeners.OnTextChangeListener
import com.valvovo.merchant.listeners.PermCallback
import com.valvovo.merchant.profile.OtherProfileScreenActivity
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseActivity
import com.talreRix.CustomView.SignUpCustomView.CustomFieldSignUpDateView
import com.talreRix.CustomView.SignUpCustomView.CustomFieldSignUpDropDownField
import com.talreRix.CustomView.SignUpCustomView.CustomFieldSignUpTextView
import com.talreRix.listeners.AWSUploadListener
import com.talreRix.listeners.OnCustomeFieldTextChangedListener
import com.talreRix.login.AppSignatureHelper
import com.talreRix.login.EmailConfirmationFragment
import com.talreRix.models.CustomerDetail.UserData

import java.net.HttpURLConnection
import java.util.UUID

import kotlinx.android.synthetic.main.activity_sign_up.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves as the click handler for its buttons, the country picker's listener, the focus listener
 * of the email field and the permission callback for the file chooser; each callback dispatches on
 * view id or on the result code it was given.
 */
class SignUpActivity : BaseActivity(), View.OnClickListener, CountryPickerListener, View.OnFocusChangeListener,
    PermCallback {
    /**
     * Reloaded from Dependencies in validateCustomeData, in signupNormalApi and in every custom
     * field view's change listener, so later reads see the config as last stored rather than only
     * the copy taken in onCreate.
     */
    private lateinit var appConfig: AppConfig
    private lateinit var countryPicker: CountryPicker
    private var layoutManagerFileUpload: RecyclerView.LayoutManager? = null
    private var customFieldAdapter: FileUploadAdapter? = null
    /**
     * Index into arrayListFileUpload of the upload row that last opened the file chooser;
     * onActivityResult writes the picked file into this row, so it must be set before a picker is
     * launched.
     */
    private var fileUploadPosition: Int = 0
    /**
     * Increased by one on each successful upload in apiCheckoutFileUpload.
     */
    private var uploadedFileCheckoutCount = 0
    /**
     * True when the screen was started with login_type true; it hides the password row, makes
     * email optional, skips the OTP request in goToSignup and skips email confirmation after
     * sign-up.
     */
    private var loginByOTP: Boolean? = false
    /**
     * Dial code passed in the launch bundle under "code"; when present it is shown and the phone
     * inputs are locked.
     */
    private var countryCode: String? = ""
    /**
     * Email passed in the launch bundle; setUI copies it into the email field, and sendOtpApi
     * sends this value rather than the field's text.
     */
    var email = ""
    /**
     * Set by setUI when the config has at least one required custom field; it routes the sign-up
     * tap through validateCustomeData and makes signupNormalApi attach the custom field values.
     */
    private var isAdditionalCustomFieldRequired = false
    /**
     * Holds the FileUpload-type custom fields collected by setAdditionalCustomFieldUI, and is the
     * same list shown by FileUploadAdapter. Picking and uploading update each entry's viewType,
     * filenName, evnet and uploadedLink in place, after which the adapter is refreshed.
     */
    private var arrayListFileUpload: ArrayList<PersonCustomField>? = ArrayList()
    private lateinit var validateClass: ValidateClass
    /**
     * Shared by validateFileUpload and signupNormalApi, which append to it; it is reset on each
     * tap of the sign-up button.
     */
    private var signUpCustomFieldData: JSONArray = JSONArray()
    /**
     * Each successful upload appends its URL here and nothing removes it, so uploading again for
     * the same row adds a second entry.
     */
    private var listOfUploadedFile: ArrayList<String>? = ArrayList()

    /**
     * The order of calls matters. getBundleData must come before setUI, which reads loginByOTP and
     * email. setUI trims the stored custom fields to the required ones before
     * setAdditionalCustomFieldUI builds views from that list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        validateClass = ValidateClass(this)
        appConfig = Dependencies.getConfig(this)

        getBundleData()
        setUI()
        setOnClickListener()
        setFocusListener()
        setTermsAndCondition()
        setEditTextEditorActionListener()
        // Passes on the required-only list that setUI has just saved into the stored config.
        Dependencies.setPersonCustomField(this, Dependencies.getConfig(this).personCustomField!!)
        setAdditionalCustomFieldUI()
    }

    /**
     * Lets the keyboard's Done action on the password field submit the form through the same click
     * path as the button, so every validation step still runs.
     */
    private fun setEditTextEditorActionListener() {
        etPasswordSignup.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Returning true consumes the Done action; any other action returns false so the
                // field handles it normally.
                return if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnSignUp.performClick()
                    true
                } else
                    false
            }
        })
    }

    /**
     * Needs the launch intent to carry extras, because the non-null assertion throws when none
     * were passed.
     */
    private fun getBundleData() {
        val params = intent.extras!!
        // Missing login_type counts as false, which gives the email-and-password flow.
        loginByOTP = params.getBoolean("login_type", false)
        if (params.containsKey("email"))
        email = params.getString("email", "")

        // In the OTP flow the phone number comes from the bundle; if a dial code is also given,
        // both the code selector and the number are disabled so the number cannot be changed on
        // this screen.
        if (loginByOTP!!) {
            etContact.setText(params.getString("phone_no", "").toString())
            countryCode = params.getString("code")
            // Without a passed code the device's dial code is shown and both inputs stay editable.
            if (countryCode.isNullOrEmpty()) {
                tvCountryCode.text = Utils.getCountryDialCode(this)
            } else {
                tvCountryCode.text = countryCode
                rlCountryCode.isEnabled = false
                etContact.isEnabled = false
            }
        } else
            tvCountryCode.text = Utils.getCountryDialCode(this)
    }

    /**
     * Keeps only the custom fields whose required flag is true; a null flag throws because of the
     * non-null assertion. For example, a config with three custom fields of which two are required
     * yields a two-item list, shows the additional section and sets
     * isAdditionalCustomFieldRequired.
     */
    private fun setUI() {
        val config = Dependencies.getConfig(this)
        val arraylistOfCustomField = ArrayList<PersonCustomField>()

        config.personCustomField?.let {
            if (it.isNotEmpty()) {
                for (item in it) {
                    if (item.required!!) {
                        arraylistOfCustomField.add(item)
                    }
                }
            }
        }

        if (arraylistOfCustomField.isNotEmpty()) {
            isAdditionalCustomFieldRequired = true
            llAdditionalCustomField.visibility = View.VISIBLE
        }
        // Overwrites the stored config and the in-memory one with the filtered list, so
        // non-required fields are gone for every later read in this flow.
        config.personCustomField = arraylistOfCustomField
        Dependencies.saveConfig(this, config)
        appConfig.personCustomField = arraylistOfCustomField
        llTermsCondition.visibility = View.VISIBLE
        if (email.isNotEmpty()) {
            etEmailSignUp.setText(email)
        }
        // Email-only mode is the default; the OTP flow hides the password inputs and relabels
        // email as optional.
        if (loginByOTP!!) {
            rlPassword.visibility = View.GONE
            tvPassword.visibility = View.GONE
            etEmailSignUp.hint = getString(R.string.email_optional)
            // The password row is hidden in the OTP flow, but the request still sends the password
            // field, so it is filled with a generated value that differs per sign-up.
            etPasswordSignup.setText(UUID.randomUUID().toString())
        }
    }

    /**
     * Routes taps on the country selector, sign-up button, password toggle and back icon to
     * onClick.
     */
    private fun setOnClickListener() {
        Utils.setOnClickListener(
            this, rlCountryCode, btnSignUp, ibViewPassword, backIV
        )
        setOnTextChangeListeners()
    }

    /**
     * Removes spaces from the password as they are typed or pasted.
     */
    private fun setOnTextChangeListeners() {
        etPasswordSignup.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val password: String = etPasswordSignup!!.text.toString()
                // setText here triggers this watcher again, but the second pass finds no space and
                // stops. For example "ab c" becomes "abc" and the cursor is moved to its end.
                if (password.isNotEmpty() && password.contains(" ")) {
                    etPasswordSignup!!.setText(
                        etPasswordSignup!!.text.toString().replace(" ", "")
                    )
                    etPasswordSignup!!.setSelection(etPasswordSignup!!.text.length)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }


    /**
     * Only the email field is registered here, so the email branch of onFocusChange is the one
     * this method wires up.
     */
    private fun setFocusListener() {
        etEmailSignUp.onFocusChangeListener = this
    }

    /**
     * Builds one line of text: the detail sentence, a clickable terms link, "and", then a
     * clickable privacy link. Each link opens WebViewActivity on a page under the config's
     * domainString.
     */
    private fun setTermsAndCondition() {
        tvTermsAndCondition.text = getString(R.string.terms_condition_detail)

        val termsAndCondition: SpannableString = SpannableString(getString(R.string.terms_conditions))
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // preventMultipleClicks returns false on a repeated tap, and the tap is then
                // ignored, so double taps do not open two pages.
                if (!Utils.preventMultipleClicks()) {
                    return
                }

                val appConfig = Dependencies.getConfig(this@SignUpActivity)
                val intent = Intent(this@SignUpActivity, WebViewActivity::class.java)
                // The page URL is built from the config's domainString, which is expected to end
                // in a path separator, plus the terms path.
                intent.putExtra("url_webview", appConfig.domainString + "app_pages/terms")
                intent.putExtra("header_webview", getString(R.string.terms_conditions))
                intent.putExtra("isTNC", true)
                startActivity(intent)
                overridePendingTransition(R.anim.right_in, R.anim.left_out)
            }

            // Draws the link in the button colour and without an underline instead of the default
            // link style.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(applicationContext, R.color.btn_normal_bg_color)
                ds.isUnderlineText = false
            }
        }

        // The span covers the whole terms string, so any part of it opens the page.
        termsAndCondition.setSpan(clickableSpan, 0, termsAndCondition.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvTermsAndCondition.append(" ")
        tvTermsAndCondition.append(termsAndCondition)
        tvTermsAndCondition.append(" ")
        tvTermsAndCondition.append(getString(R.string.and))
        tvTermsAndCondition.append(" ")
        // LinkMovementMethod is needed for the TextView to pass taps on to the ClickableSpans;
        // without it neither link responds.
        tvTermsAndCondition.movementMethod = LinkMovementMethod.getInstance()


        val privacyPolicy: SpannableString = SpannableString(getString(R.string.privacy_policy))
        val clickableSpan2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {

                tvTermsAndCondition.isPressed = true
                if (!Utils.preventMultipleClicks()) {
                    return
                }
                val appConfig = Dependencies.getConfig(this@SignUpActivity)
                val intent = Intent(this@SignUpActivity, WebViewActivity::class.java)
                // Same as the terms link except for the privacy path, the header text and isTNC
                // set to false.
                intent.putExtra("url_webview", appConfig.domainString + "app_pages/privacy/")
                intent.putExtra("header_webview", getString(R.string.privacy_policy))
                intent.putExtra("isTNC", false)
                startActivity(intent)
                overridePendingTransition(R.anim.right_in, R.anim.left_out)

            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(applicationContext, R.color.btn_normal_bg_color)
                ds.isUnderlineText = false
            }
        }

        privacyPolicy.setSpan(clickableSpan2, 0, privacyPolicy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvTermsAndCondition.append(privacyPolicy)
    }

    /**
     * Checks fields in a fixed order and returns at the first failure, so the user sees one
     * problem at a time: names, email, phone, password, the enabledOsigu fields, then terms.
     */
    private fun validate(): Boolean {
        if (!validateClass.checkFirstName(etFullName)!!) {
            return false
        }
        if (!validateClass.checkLastName(etLastName)!!) {
            return false
        }

        // Outside the OTP flow the email is mandatory and must pass checkEmail.
        if (loginByOTP == false) {
            if (!validateClass.checkEmail(
                    etEmailSignUp, getString(R.string.email_field_required), true
                )
            ) {
                return false
            }
        } else {
            // In the OTP flow the email is optional; text of one character or less is not checked
            // at all.
            if (etEmailSignUp.text.toString().length > 1)
                if (!validateClass.checkEmail(
                        etEmailSignUp, getString(R.string.email_field_required), true
                    )
                ) {
                    val message = getString(R.string.email_field_invalid)
                    Utils.showToast(this, message, cbTermsAndCondition)
                }
        }

        // A failed phone check stops validation in both flows.
        if (!validateClass.checkPhoneNumber(etContact)) {
            return false
        }

        // In the OTP flow the password field is hidden and holds a generated value, so a failed
        // password check is ignored there.
        if (!(validateClass.checkPasswordString(
                true, etPasswordSignup, getString(R.string.please_enter_password), getString(R.string.please_enter_a_valid_password)
            )!!)
        ) {
            if (!loginByOTP!!) {
                return false
            }
        }
        // When enabledOsigu is on, the three extra inputs shown by setAdditionalCustomFieldUI must
        // also be filled.
        if (appConfig.enabledOsigu) {
            if (!checkOsiguVaildation()) {
                return false
            }
        }

        // When required custom fields exist, the terms check is deferred to the end of
        // validateFileUpload so it runs after the custom field checks.
        if (!isAdditionalCustomFieldRequired) {

            if (!cbTermsAndCondition.isChecked) {
                Utils.showToast(this, getString(R.string.please_accept_terms_conditions), cbTermsAndCondition)
                return false
            }

        }
        return true
    }

    /**
     * Requires the tax number, physical address and medical license inputs to be non-empty, in
     * that order, with a toast for the first empty one; text is not trimmed, so a lone space
     * passes.
     */
    private fun checkOsiguVaildation(): Boolean {

        if (!taxNumberET.text.toString().length.equals(0)) {
        } else {
            val message = getString(R.string.please) + " " + getString(R.string.enter_text_number)
            Utils.showToast(this, message, cbTermsAndCondition)
            return false
        }

        if (!physicalAddTx.text.toString().length.equals(0)) {

        } else {
            val message = getString(R.string.please) + " " + getString(R.string.enter_physical_address)
            Utils.showToast(this, message, cbTermsAndCondition)
            return false
        }

        if (!medicalLicenseET.text.toString().length.equals(0)) {

        } else {
            val message = getString(R.string.please) + " " + getString(R.string.enter_medical_license_number)
            Utils.showToast(this, message, cbTermsAndCondition)
            return false
        }

        return true
    }

    /**
     * Reads field values from the stored config, where the custom field views keep them, and
     * checks each required field by type; FileUpload fields have no branch here and are checked by
     * validateFileUpload, which this method returns into only when every typed field passes.
     */
    private fun validateCustomeData(): Boolean {
        appConfig = Dependencies.getConfig(this)

        for (i in 0..appConfig.personCustomField!!.size - 1) {
            when (appConfig.personCustomField!![i].type) {

                "DropdownField" -> {
                    // A dropdown passes once any option is marked isSignUpSelected.
                    if (appConfig.personCustomField!![i].customFieldOptions!!.firstOrNull { it.isSignUpSelected == true } == null) {
                        val message = getString(R.string.please_fill) + " " + appConfig.personCustomField!![i].name
                        Utils.showToast(this, message, backIV)
                        return false
                    }
                }
                "NumericField" -> {
                    // A numeric value must be present and, as an integer, within minAmount and
                    // maxAmount inclusive; with min 1 and max 10, "0" fails the minimum, "10"
                    // passes and "11" fails the maximum.
                    if (appConfig.personCustomField!![i].selectedValue!!.isEmpty()) {
                        val message = getString(R.string.please_fill) + " " + appConfig.personCustomField!![i].name
                        Utils.showToast(this, message, backIV)
                        return false
                    } else if ((appConfig.personCustomField!![i].selectedValue!!.toInt()) < appConfig.personCustomField!![i].minAmount) {
                        val message =
                            getString(R.string.minimum) + " " + appConfig.personCustomField!![i].name + " " + "is" + " " + appConfig.personCustomField!![i].minAmount
                        Utils.showToast(this, message, backIV)
                        return false
                    } else if ((appConfig.personCustomField!![i].selectedValue!!.toInt()) > appConfig.personCustomField!![i].maxAmount) {
                        val message =
                            getString(R.string.minimum) + " " + appConfig.personCustomField!![i].name + " " + " " + "is" + " " + appConfig.personCustomField!![i].maxAmount
                        Utils.showToast(this, message, backIV)
                        return false
                    }
                }
                "TextField" -> {
                    if (appConfig.personCustomField!![i].selectedValue!!.isEmpty()) {
                        val message = getString(R.string.please_fill) + " " + appConfig.personCustomField!![i].name
                        Utils.showToast(this, message, backIV)
                        return false
                    }
                }
                "CheckboxField" -> {
                    // A checkbox field passes once at least one option is checked.
                    if (appConfig.personCustomField!![i].customFieldOptions!!.firstOrNull { it.isSignUpDataChecked == true } == null) {
                        val message = getString(R.string.please_fill) + " " + appConfig.personCustomField!![i].name
                        Utils.showToast(this, message, backIV)
                        return false
                    }
                }

                "DateField" -> {
                    if (appConfig.personCustomField!![i].selectedValue!!.isEmpty()) {
                        val message = getString(R.string.please_fill) + " " + appConfig.personCustomField!![i].name
                        Utils.showToast(this, message, backIV)
                        return false
                    }
                }
            }
        }
        return validateFileUpload()
    }

    /**
     * Every upload row must already have an uploadedLink; a row that is still uploading, that
     * failed, or that was reopened in fileChooser has none and stops sign-up with a toast naming
     * the field.
     */
    private fun validateFileUpload(): Boolean {

        if (arrayListFileUpload!!.isNotEmpty() && arrayListFileUpload!!.size > 0) {
            for (filed in arrayListFileUpload!!) {

                if (filed.uploadedLink.isNullOrEmpty()) {

                    val message = getString(R.string.please_select) + filed.name
                    Utils.showToast(this, message, backIV, Toast.LENGTH_SHORT)
                    return false
                }

            }

            // Appends one FileUploadValue entry per upload row to signUpCustomFieldData. It runs
            // before signupNormalApi adds the other types, so file entries come first in the sent
            // array.
            for (i in 0..arrayListFileUpload!!.size - 1) {
                var jsonObject1 = JSONObject()
                jsonObject1.put("id", "")
                jsonObject1.put("type", "FileUploadValue")
                jsonObject1.put("custom_field_id", arrayListFileUpload!!.get(i).id)
                jsonObject1.put("file_upload_value", arrayListFileUpload!!.get(i).uploadedLink)
                signUpCustomFieldData.put(jsonObject1)
            }
        }

        // This is the last check on the custom field path, so terms must be accepted after every
        // field is valid.
        if (!cbTermsAndCondition.isChecked) {
            Utils.showToast(this, getString(R.string.please_accept_terms_conditions), cbTermsAndCondition)
            return false
        }
        return true
    }


    /**
     * Dispatches taps by view id for the views registered in setOnClickListener.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.rlCountryCode -> {
                // A new picker is created on each tap; the chosen dial code arrives in
                // onSelectCountry, which dismisses this instance.
                countryPicker = CountryPicker.newInstance(getString(R.string.select_country))
                countryPicker.setListener(this)
                countryPicker.show(supportFragmentManager, "COUNTRY_PICKER")
            }

            R.id.btnSignUp -> {
                // Cleared before validation so entries from an earlier tap are not sent twice,
                // since validateFileUpload and signupNormalApi only append.
                signUpCustomFieldData = JSONArray()
                if (isAdditionalCustomFieldRequired) {
                    if (validate()) {
                        if (validateCustomeData()) {
                            goToSignup()
                        }
                    }
                } else {
                    // On the path without custom fields, email is locked while the request runs;
                    // it is unlocked again here if validation fails, or in the sign-up failure
                    // callback.
                    etEmailSignUp.isEnabled = false
                    if (validate()) {
                        goToSignup()
                    } else {
                        etEmailSignUp.isEnabled = true
                    }
                }
            }

            R.id.ibViewPassword -> {
                // A null transformation means the password is currently visible. The tap masks or
                // unmasks it, the label shows the next action, and the cursor is kept at the end
                // of the text.
                if (etPasswordSignup.transformationMethod == null) {
                    etPasswordSignup.transformationMethod = PasswordTransformationMethod()
                    ibViewPassword.text = getString(R.string.view)
                    etPasswordSignup.setSelection(etPasswordSignup.text.length)
                } else {
                    etPasswordSignup.transformationMethod = null
                    ibViewPassword.text = getString(R.string.hide)
                    etPasswordSignup.setSelection(etPasswordSignup.text.length)
                }
            }

            R.id.backIV -> {
                onBackPressed()
            }
        }
    }

    /**
     * With expertNumberVerification on, the email-and-password flow first requests an OTP and
     * continues in onActivityResult; the OTP flow, or verification turned off, signs up at once
     * with phoneVerified 0, so phone_verified then comes from getVerificationType.
     */
    private fun goToSignup() {
        if (Dependencies.getConfig(this).expertNumberVerification) {
            if (!loginByOTP!!) {
                val code = tvCountryCode.text.toString()
                sendOtpApi(code, etContact.text.toString())
            } else {
                signupNormalApi(0)
            }
        } else {
            signupNormalApi(0)
        }
    }

    /**
     * The phone is sent as dial code, a space and number; "+1" and "5550100" give "+1 5550100".
     * The locale is the stored one when set, else the config's default locale ident. The email
     * sent is the value passed in the launch bundle.
     */
    private fun sendOtpApi(code: String, phone: String) {
        val params = CommonParams.Builder()
            .add("phone_no", "$code $phone")
            .add("email", email)
            .add("community_id", Keys.DeviceConst.COMMUNITY_ID)
            .add("is_signup_flow", 1).add("locale", if (Dependencies.hasLocale(this)) Dependencies.getLocale(this) else Dependencies.getConfig(
                this
            ).defaultLocale!!.ident!!).add("appSignatures", AppSignatureHelper(this).appSignatures[0])
            .build()

        RestClient.getApiInterface(this)
            .sendOTP(params.map).enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                override fun success(baseModel: BaseModel) {
                    // Only status 200 opens the verification screen; any other status in a
                    // successful response does nothing further.
                    if (baseModel.status == 200) {
                        val data = JSONObject(baseModel.data.toString())
                        // optString gives an empty string when otp_secret is absent, and that
                        // value is passed on to the verification screen.
                        val otp = data.optString("otp_secret")

                        val bundle = Bundle()
                        bundle.putString("phone_number", etContact.text.toString())
                        bundle.putString("code", tvCountryCode.text.toString())
                        bundle.putString("email", etEmailSignUp.text.toString())
                        bundle.putBoolean("is_login", false)
                        bundle.putString("otpSecret", otp)
                        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.OTP_VERIFICATION)
                        // Started for result with OTP_VERIFICATION as the request code, which
                        // onActivityResult matches to finish sign-up.
                        Transition.transitForResult(this@SignUpActivity, NextActivity::class.java, Keys.SCREEN_TYPES.OTP_VERIFICATION, bundle)
                    }
                }

                override fun failure(error: APIError) {
                    Utils.showToast(this@SignUpActivity, error.message, backRL, Toast.LENGTH_SHORT)
                }
            })
    }

    /**
     * phone_verified is sent as 1 when phoneVerified is 1, else the value from
     * getVerificationType.
     */
    private fun signupNormalApi(phoneVerified: Int) {
        // Reloads the stored config so the values entered in the custom field views are the ones
        // sent; FileUpload fields are skipped here because validateFileUpload has already added
        // them.
        if (isAdditionalCustomFieldRequired) {
            appConfig = Dependencies.getConfig(this)

            for (i in 0..appConfig.personCustomField!!.size - 1) {
                when (appConfig.personCustomField!![i].type) {

                    "DropdownField" -> {
                        val jsonObject1 = JSONObject()
                        jsonObject1.put("id", "")
                        jsonObject1.put("type", "DropdownFieldValue")
                        jsonObject1.put("custom_field_id", appConfig.personCustomField!![i].id)
                        val jsonArray1 = JSONArray()
                        for (a in 0..appConfig.personCustomField!![i].customFieldOptions!!.size - 1) {
                            if (appConfig.personCustomField!![i].customFieldOptions!![a].isSignUpSelected == true) {
                                // Removing index 0 before each put keeps at most one id in the
                                // array, namely the last selected option in list order; with
                                // options A and C selected the array ends as [C]. remove on an
                                // empty JSONArray returns null and changes nothing.
                                jsonArray1.remove(0)
                                jsonArray1.put(appConfig.personCustomField!![i].customFieldOptions!![a].id)
                            }
                        }
                        jsonObject1.put("selected_option_ids", jsonArray1)
                        signUpCustomFieldData.put(jsonObject1)
                    }

                    "NumericField" -> {
                        val jsonObject1 = JSONObject()
                        jsonObject1.put("id", "")
                        jsonObject1.put("type", "NumericFieldValue")
                        jsonObject1.put("custom_field_id", appConfig.personCustomField!![i].id)
                        jsonObject1.put("numeric_value", appConfig.personCustomField!![i].selectedValue)
                        signUpCustomFieldData.put(jsonObject1)
                    }
                    "TextField" -> {
                        val jsonObject1 = JSONObject()
                        jsonObject1.put("id", "")
                        jsonObject1.put("type", "TextFieldValue")
                        jsonObject1.put("custom_field_id", appConfig.personCustomField!![i].id)
                        jsonObject1.put("text_value", appConfig.personCustomField!![i].selectedValue)
                        signUpCustomFieldData.put(jsonObject1)
                    }
                    "CheckboxField" -> {
                        val jsonObject1 = JSONObject()
                        jsonObject1.put("id", "")
                        jsonObject1.put("type", "CheckboxFieldValue")
                        jsonObject1.put("custom_field_id", appConfig.personCustomField!![i].id)
                        val jsonArray1 = JSONArray()
                        for (a in 0..appConfig.personCustomField!![i].customFieldOptions!!.size - 1) {

                            // The array holds one slot per option in option order: the option id
                            // if checked, else an empty string. With three options and only the
                            // second checked it becomes ["", id2, ""].
                            if (appConfig.personCustomField!![i].customFieldOptions!![a].isSignUpDataChecked == true) {
                                jsonArray1.put(appConfig.personCustomField!![i].customFieldOptions!![a].id)
                            } else {
                                jsonArray1.put("")
                            }
                        }

                        jsonObject1.put("selected_option_ids", jsonArray1)
                        signUpCustomFieldData.put(jsonObject1)
                    }

                    "DateField" -> {
                        // The stored date is split on hyphens and its three parts are sent in
                        // order as date_value(1i), (2i) and (3i); a value with fewer than three
                        // parts throws when indexed.
                        val a: List<String> = appConfig.personCustomField!![i].selectedValue!!.split("-")
                        val jsonObject1 = JSONObject()
                        jsonObject1.put("id", "")
                        jsonObject1.put("type", "DateFieldValue")
                        jsonObject1.put("custom_field_id", appConfig.personCustomField!![i].id)
                        jsonObject1.put("date_value(1i)", a[0])
                        jsonObject1.put("date_value(2i)", a[1])
                        jsonObject1.put("date_value(3i)", a[2])
                        signUpCustomFieldData.put(jsonObject1)
                    }

                }
            }

        }
        // The body nests all user fields under "expert" beside device_type; buildObj finalises the
        // builder before its objMap is sent.
        val params = CommonParams.Builder().addObj("device_type", "ANDROID")
        val expertJsonObject = JSONObject()
        // In the OTP flow with no email typed, a generated address is sent, so the server always
        // receives an email value.
        expertJsonObject.put("email", getUserEmail())
        expertJsonObject.put("family_name", etLastName.text.toString())
        expertJsonObject.put("given_name", etFullName.text.toString())
        expertJsonObject.put("password", etPasswordSignup.text.toString())
        // Same "code number" format as the OTP request, so the verified number and the signed-up
        // number match.
        expertJsonObject.put("phone_number", "${tvCountryCode.text} ${etContact.text}")
        expertJsonObject.put("community_id", Keys.DeviceConst.COMMUNITY_ID)
        // The value is 1 after OTP verification succeeded; otherwise it is 1 in the OTP flow and 0
        // in the email flow.
        expertJsonObject.put("phone_verified", if (phoneVerified == 1) 1 else getVerificationType())
        expertJsonObject.put("work_offset", Utils.getCurrentTimezoneOffset())
        if (appConfig.enabledOsigu) {
            expertJsonObject.put("tax_identification_number", taxNumberET.text.toString())
            expertJsonObject.put("medical_license_number", medicalLicenseET.text.toString())
            expertJsonObject.put("physical_address", physicalAddTx.text.toString())
        }
        // Custom field values are attached only when required custom fields exist, matching the
        // validation path taken in onClick.
        if (isAdditionalCustomFieldRequired) {
            expertJsonObject.put("custom_field_values_attributes", signUpCustomFieldData)
        }
        params.objMap.put("expert", expertJsonObject)
        params.buildObj()
        RestClient.getApiInterface(this)
            .customerSignUp(params.objMap, getHeaderValues())
            .enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                // Saves the returned user and then logs in by person id; the rest of the flow
                // depends on that second call.
                override fun success(baseModel: BaseModel) {
                    Log.e("Success", baseModel.message)
                    saveCustomerInfoToLocal(baseModel)
                }

                // Unlocks the email field that onClick may have disabled; a 403 response also
                // marks the email with the failure icon shown by onFocusChange.
                override fun failure(error: APIError) {
                    etEmailSignUp.isEnabled = true
                    if (error.statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        etEmailSignUp.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_failure, 0)
                    }
                    Utils.showToast(this@SignUpActivity, error.message, Toast.LENGTH_SHORT)
                }
            })
    }

    /**
     * Outside the OTP flow, or when an email was typed, returns the field text unchanged.
     * Otherwise it builds phone digits, a random number and a fixed domain; phone "5550100" with
     * random 42 gives "555010042" before the domain.
     */
    private fun getUserEmail(): String {
        if (loginByOTP!!) {
            if (this.etEmailSignUp.text.toString().length == 0) {
                val randomCode = getRandomNumberInRange()
                return this.etContact.text.toString() + randomCode + "@yopmail.com"
            }
        }
        return this.etEmailSignUp.text.toString()
    }

    /**
     * Used when sign-up is not preceded by OTP verification: the OTP flow reports 1 and the email
     * flow reports 0.
     */
    private fun getVerificationType(): Int {
        return if (loginByOTP!!) 1 else 0
    }

    /**
     * Returns one value from 10 to 1000 inclusive by shuffling all 991 candidates and taking the
     * first.
     */
    private fun getRandomNumberInRange() = (10..1000).shuffled().first()

    /**
     * A parse failure is only logged, leaving userData null, but the model is still saved and the
     * login call still runs.
     */
    private fun saveCustomerInfoToLocal(baseModel: BaseModel) {
        val customerModel = CustomerModel()
        try {
            customerModel.userData = baseModel.toResponseModel(UserData::class.java)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        Utils.saveUserInfo(this, customerModel)
        apiLoginViaPersonId()
    }

    /**
     * Loads the full customer record for the new account, then stores it and its currency before
     * choosing the next screen.
     */
    private fun apiLoginViaPersonId() {
        RestClient.getApiInterface(this).loginViaPerSonID(getHeaderValues())
            .enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                override fun success(baseModel: BaseModel) {
                    val customerModel = CustomerModel()
                    try {
                        customerModel.data = baseModel.toResponseModel(CustomerData::class.java)
                    } catch (ex: java.lang.Exception) {
                        ex.printStackTrace()
                    }
                    Utils.saveCustomerInfo(this@SignUpActivity, customerModel)
                    //currency saved
                    Dependencies.setCurrency(this@SignUpActivity, customerModel.data!!.currency!!, customerModel.data!!.currencySymbol!!)
                    updateLabelConfig(customerModel)
                    // The OTP flow goes straight to profile setup; the email flow shows the
                    // confirmation sheet unless the config sets skipEmailConfirmation.
                    if (loginByOTP!!)
                        goToSetUpProfile()
                    else {//goto email verification
                        if (Dependencies.getConfig(this@SignUpActivity).skipEmailConfirmation!!) {
                            goToSetUpProfile()
                        } else {
                            val bottomSheetFragment = EmailConfirmationFragment()
                            val params = Bundle()
                            params.putInt("ScreenType", 2)
                            bottomSheetFragment.arguments = params
                            bottomSheetFragment.show(this@SignUpActivity.supportFragmentManager, "")
                        }

                    }
                }

                override fun failure(error: APIError) {
                    Utils.showToast(this@SignUpActivity, error.message, Toast.LENGTH_SHORT)
                }
            })
    }

    /**
     * Opens the subscription purchase screen with callFrom "Signup" and does not finish this
     * activity, as the third argument is false.
     */
    private fun goToPlan() {
        val params = Bundle()
        params.putString("callFrom", "Signup")
        params.putInt("profileScreenOpen", Keys.SCREEN_TYPES.SUBSCRIPTION_BUY)
        Transition.transit(this, OtherProfileScreenActivity::class.java, false, params, true)
    }

    /**
     * Reads the customer record saved in apiLoginViaPersonId. An account that has plans but has
     * not bought one is sent to plan purchase; every other account goes to profile setup.
     */
    private fun goToSetUpProfile() {
        val customerModel = Dependencies.getCustomerInfo(this)!!
        if (customerModel.data!!.hasSubscriptionPlans && !customerModel.data!!.subscriptionPlanBought) {
            goToPlan()
        } else {
            Transition.transit(this, SetUpProfileActivity::class.java, true, null, true)
        }
    }

    /**
     * The dial code replaces the shown code, which both the OTP request and the sign-up phone
     * number read from tvCountryCode.
     */
    override fun onSelectCountry(name: String?, code: String?, dialCode: String?, flagDrawableResID: Int) {
        tvCountryCode.text = dialCode
        countryPicker.dismiss()
    }

    /**
     * The email icon is cleared while the field has focus or when it is empty, shows verified when
     * Utils.isEmailValid accepts the text, and shows failure otherwise.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        when (view?.id) {
            R.id.etEmailSignUp -> {
                if (hasFocus) {
                    etEmailSignUp.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                } else if (etEmailSignUp.text.toString().length == 0) {
                    etEmailSignUp.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                } else if (Utils.isEmailValid(etEmailSignUp.text.toString())) {
                    etEmailSignUp.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_icon_verified, 0)
                } else {
                    etEmailSignUp.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_failure, 0)
                }
            }
            // The toggle is shown only while the password has focus, and leaving the field masks
            // the password again.
            R.id.etPasswordSignup -> {
                if (hasFocus) {
                    ibViewPassword.visibility = View.VISIBLE
                } else {
                    ibViewPassword.visibility = View.GONE
                    etPasswordSignup.transformationMethod = PasswordTransformationMethod()
                }
            }
        }
    }

    /**
     * Shows the extra inputs for enabledOsigu, then builds one view per custom field type inside
     * llAdditionalCustomField, each given its index and the shared field list. FileUpload fields
     * get no view there; instead they are listed in the upload RecyclerView.
     */
    private fun setAdditionalCustomFieldUI() {
        if (appConfig.enabledOsigu) {
            osiguLL.visibility = View.VISIBLE
        } else {
            osiguLL.visibility = View.GONE
        }
        val items = appConfig.personCustomField
        if (appConfig.personCustomField != null) {
            for (i in 0..appConfig.personCustomField!!.size - 1) {
                // Clears any value left in the field so validation starts from an empty entry.
                appConfig.personCustomField!![i].selectedValue = ""
                when (appConfig.personCustomField!![i].type) {

                    "DropdownField" -> {
                        llAdditionalCustomField.addView(CustomFieldSignUpDropDownField(this).renderSignUp(i, appConfig.personCustomField!!, object :
                            OnTextChangeListener {
                            override fun onTextChange() {
                                // Each change reloads appConfig from storage and stores it again,
                                // so this activity's copy tracks what is saved.
                                appConfig = Dependencies.getConfig(this@SignUpActivity)
                                Dependencies.saveConfig(this@SignUpActivity, appConfig)
                            }

                        }))
                    }

                    "NumericField" -> {
                        llAdditionalCustomField.addView(CustomFieldPostingNumericView(this).renderSignUp(i, appConfig.personCustomField!!, object :
                            OnTextChangeListener {
                            override fun onTextChange() {
                                appConfig = Dependencies.getConfig(this@SignUpActivity)
                                Dependencies.saveConfig(this@SignUpActivity, appConfig)
                            }

                        }))
                    }
                    "FileUpload" -> {
                        // Upload rows start with viewType NONE and remember their index in the
                        // custom field list as position.
                        items?.get(i)?.viewType = Codes.ViewType.NONE
                        val customField: PersonCustomField = items?.get(i)!!
                        customField.position = i
                        arrayListFileUpload?.add(customField)
                    }

                    "TextField" -> {
                        llAdditionalCustomField.addView(CustomFieldSignUpTextView(this).renderSignUp(i, appConfig.personCustomField!!, object :
                            OnTextChangeListener {
                            override fun onTextChange() {
                                appConfig = Dependencies.getConfig(this@SignUpActivity)
                                Dependencies.saveConfig(this@SignUpActivity, appConfig)
                            }

                        }))
                    }

                    "CheckboxField" -> {
                        llAdditionalCustomField.addView(CustomFieldCheckBoxSignUp(this).renderSignUp(i, appConfig.personCustomField!!, object :
                            OnTextChangeListener {
                            override fun onTextChange() {
                                appConfig = Dependencies.getConfig(this@SignUpActivity)
                                Dependencies.saveConfig(this@SignUpActivity, appConfig)
                            }

                        }))
                    }

                    "DateField" -> {
                        llAdditionalCustomField.addView(CustomFieldSignUpDateView(this).renderSignUpCustomField(i, appConfig.personCustomField!!, object :
                            OnTextChangeListener {
                            override fun onTextChange() {
                                appConfig = Dependencies.getConfig(this@SignUpActivity)
                                Dependencies.saveConfig(this@SignUpActivity, appConfig)
                            }

                        }))
                    }

                }
            }
            // Each row's tap records its index, then opens the chooser at once if storage and
            // camera permission are held; otherwise permGranted opens it later with the same index
            // as result code.
            customFieldAdapter = FileUploadAdapter(this, arrayListFileUpload, object : OnCustomeFieldTextChangedListener {
                override fun onCustomeFieldTextChanged(position: Int) {
                    fileUploadPosition = position
                    if (checkPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), position, this@SignUpActivity)) {
                        fileChooser(position)
                    }

                }
            })
            rvFileUpload!!.adapter = customFieldAdapter
            layoutManagerFileUpload = LinearLayoutManager(this)
            rvFileUpload!!.setLayoutManager(layoutManagerFileUpload)
            // Nested scrolling is turned off so the list scrolls with its parent instead of on its
            // own.
            rvFileUpload.setNestedScrollingEnabled(false)
        }
    }

    /**
     * The result code is the row index passed to checkPermissions, so the chooser opens for the
     * row that asked.
     */
    override fun permGranted(resultCode: Int) {
        fileChooser(resultCode)
    }

    override fun permDenied(resultCode: Int) {
        showToast("Permission Demied")
    }

    /**
     * Offers four file kinds in a list dialog. The row's uploadedLink is cleared first, so
     * validateFileUpload rejects this row until a new upload finishes; an invalid index is caught
     * and only logged.
     */
    private fun fileChooser(position: Int) {
        val list = java.util.ArrayList<File>()
        val file1 = File()
        file1.type = "Document"
        list.add(file1)

        val file2 = File()
        file2.type = "Image"
        list.add(file2)

        val file3 = File()
        file3.type = "Audio"
        list.add(file3)

        val file5 = File()
        file5.type = "Video"
        list.add(file5)

        try {
            arrayListFileUpload?.get(position)?.uploadedLink = ""
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Each selected kind opens its picker with the request code that onActivityResult reads:
        // 256 image, 768 audio, 512 video and 1024 document.
        DialogwithList(this).show(getString(R.string.select_file), list, object : OnFileItemSelectedListeners {
            override fun onFileItemSelected(listOfFiles: java.util.ArrayList<File>, position: Int) {
                for (i in listOfFiles.indices) {
                    val file: File = listOfFiles.get(i)
                    if (listOfFiles.get(i).isSelected) {
                        when (file.type) {
                            "Image" -> {
                                val i = Intent(this@SignUpActivity, ImagePickActivity::class.java)
                                startActivityForResult(i, 256)
                            }
                            "Audio" -> {
                                val i = Intent(this@SignUpActivity, AudioPickActivity::class.java)
                                startActivityForResult(i, 768)
                            }
                            "Video" -> {
                                val i = Intent(this@SignUpActivity, VideoPickActivity::class.java)
                                startActivityForResult(i, 512)
                            }
                            "Document" -> {
                                val i = Intent(this@SignUpActivity, NormalFilePickActivity::class.java)
                                // The Suffix extra passes the picker the extensions it should
                                // list.
                                i.putExtra(   //Set Your Extension
                                    "Suffix",
                                    arrayOf("txt", "xlsx", "xls", "doc",
                                        "docX", "ppt", ".pptx", "pdf",
                                        "ODT", "apk", "zip", "CSV",
                                        "SQL", "PSD")
                                )
                                startActivityForResult(i, 1024)
                            }
                        }


                    }
                }
            }
        })
    }

    /**
     * Each picker branch takes the first picked file, rejects URIs containing "com.google" with a
     * toast, and reads the display name to get the extension. It then updates the row at
     * fileUploadPosition and uploads a temporary copy. A null result, as after cancelling, is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1024) {
            if (data != null) {
                val list: ArrayList<NormalFile> = data.getParcelableArrayListExtra("ResultPickFILE")!!
                val fileSelected = getUriFromPath(list[0].path)
                val path: String = list.get(0).path
                val name = list.get(0).name
                val url = fileSelected.toString()
                if (!url.contains("com.google")) {
                    val c = contentResolver.query(fileSelected, null, null, null, null)
                    try {
                        if (c != null && c.moveToFirst()) {
                            try {
                                val cd: String = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                                val split = cd.split(Regex("""\."""))
                                // The extension is the last dot-separated part, in lower case,
                                // after trailing empty parts are dropped: "Report.Final.PDF" gives
                                // "pdf", "notes." gives "notes", and a name with no dot yields the
                                // whole name.
                                val tempfileExtension: String = split.dropLastWhile { it.isEmpty() }.last().toLowerCase()
                                // The extension picks the row's icon type. For most types the
                                // adapter is refreshed, and then the file is copied and uploaded.
                                when (tempfileExtension) {
                                    Codes.FileExtension.avi -> {
                                        arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.VIDEO
                                        arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                        if (path != null) {
                                            val tempFile = DocumentUtils.copyFileFromUri(this, fileSelected, tempfileExtension)
                                            apiCheckoutFileUpload(fileUploadPosition, tempFile, tempfileExtension)
                                        }
                                    }
                                    Codes.FileExtension.csv -> {
                                        arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.CSV
                                        arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                        customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                        if (path != null) {
                                            val tempFile = DocumentUtils.copyFileFromUri(this, fileSelected, tempfileExtension)
                                            apiCheckoutFileUpload(fileUploadPosition, tempFile, tempfileExtension)
                                        } else {

                                        }
                                    }

                                    Codes.FileExtension.doc -> {
                                        arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.DOC
                                        arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                        customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                        if (path != null) {
                                            val tempFile = DocumentUtils.copyFileFromUri(this, fileSelected, tempfileExtension)
                                            apiCheckoutFileUpload(fileUploadPosition, tempFile, tempfileExtension)
                                        } else {

                                        }
                                    }
                                    Codes.FileExtension.docx -> {
                                        arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.DOC
                                        arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                        customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                        if (path != null) {
                                            val tempFile = DocumentUtils.copyFileFromUri(this, fileSelected, tempfileExtension)
                                            apiCheckoutFileUpload(fileUploadPosition, tempFile, tempfileExtension)
                                        } else {

                                        }
                                    }
                                    Codes.FileExtension.file -> {
                                        arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.DOC
                                        arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                        customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                        if (path != null) {
                                            val tempFile = DocumentUtils.copyFileFromUri(this, fileSelected, tempfileExtension)
                                            apiCheckoutFileUpload(fileUploadPosition, tempFile, tempfileExtension)
                                        } else {

                                        }
                                    }
                                    Codes.FileExtension.pdf -> {
                                        arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.PDF
                                        arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                        customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                        if (path != null) {
                                            val tempFile = DocumentUtils.copyFileFromUri(this, fileSelected, tempfileExtension)
                                            apiCheckoutFileUpload(fileUploadPosition, tempFile, tempfileExtension)
                                        } else {

                                        }
                                    }

                                    Codes.FileExtension.ppt -> {
                                        arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.PPT
                                        arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                        customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                        if (path != null) {
                                            val tempFile = DocumentUtils.copyFileFromUri(this, fileSelected, tempfileExtension)
                                            apiCheckoutFileUpload(fileUploadPosition, tempFile, tempfileExtension)
                                        } else {

                                        }
                                    }
                                    // The pptx branch is handled like the ppt branch.
                                    Codes.FileExtension.pptx -> {
                                        arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.PPT
                                        arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                        customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                        if (path != null) {
                                            val tempFile = DocumentUtils.copyFileFromUri(this, fileSelected, tempfileExtension)
                                            apiCheckoutFileUpload(fileUploadPosition, tempFile, tempfileExtension)
                                        }
                                    }
                                    Codes.FileExtension.txt -> {
                                        arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.DOC
                                        arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                        customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                        if (path != null) {
                                            val tempFile = DocumentUtils.copyFileFromUri(this, fileSelected, tempfileExtension)
                                            apiCheckoutFileUpload(fileUploadPosition, tempFile, tempfileExtension)
                                        }

                                    }

                                    Codes.FileExtension.xls -> {
                                        arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.DOC
                                        arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                        customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                        if (path != null) {
                                            val tempFile = DocumentUtils.copyFileFromUri(this, fileSelected, tempfileExtension)
                                            apiCheckoutFileUpload(fileUploadPosition, tempFile, tempfileExtension)
                                        } else {
                                        }
                                    }
                                    Codes.FileExtension.xlsx -> {
                                        arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.DOC
                                        arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                        customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                        if (path != null) {
                                            val tempFile = DocumentUtils.copyFileFromUri(this, fileSelected, tempfileExtension)
                                            apiCheckoutFileUpload(fileUploadPosition, tempFile, tempfileExtension)
                                        } else {
                                        }
                                    }
                                    Codes.FileExtension.zip -> {
                                        arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.ZIP
                                        arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                        customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                        if (path != null) {
                                            val tempFile = DocumentUtils.copyFileFromUri(this, fileSelected, tempfileExtension)
                                            apiCheckoutFileUpload(fileUploadPosition, tempFile, tempfileExtension)
                                        } else {
                                        }
                                    }
                                    else -> {
                                        arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.FILE
                                        arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                        customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                        if (path != null && tempfileExtension.isNotEmpty()) {
                                            val tempFile = DocumentUtils.copyFileFromUri(this, fileSelected, tempfileExtension)
                                            apiCheckoutFileUpload(fileUploadPosition, tempFile, tempfileExtension)
                                        } else {
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } finally {
                        // Closes the cursor when the query returned one.
                        c?.close()
                    }
                } else {
                    val message = getString(R.string.drive_files_not_supported_yet)
                    Utils.showToast(this, message)
                }
            }

        } else if (requestCode == 768) {
            if (data != null) {
                val list: ArrayList<AudioFile> = data.getParcelableArrayListExtra("ResultPickAudio")!!
                val fileSelected = getUriFromPath(list[0].path)
                val path: String = list[0].path
                val name = list.get(0).name
                val url = fileSelected.toString()
                if (!url.contains("com.google")) {
                    val c = contentResolver.query(fileSelected, null, null, null, null)
                    try {
                        if (c != null && c.moveToFirst()) {
                            try {
                                val cd: String = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                                val split = cd.split(Regex("""\."""))
                                val tempfileExtension: String = split.dropLastWhile { it.isEmpty() }.last().toLowerCase()
                                when (tempfileExtension) {
                                    Codes.FileExtension.mp3 -> {
                                        arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.AUDIO
                                        arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                        customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                        if (path != null) {
                                            val tempFile = DocumentUtils.copyFileFromUri(this, fileSelected, tempfileExtension)
                                            apiCheckoutFileUpload(fileUploadPosition, tempFile, tempfileExtension)
                                        }
                                    }
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    } finally {
                        c?.close()
                    }
                } else {
                    val message = getString(R.string.drive_files_not_supported_yet)
                    Utils.showToast(this, message)
                }

            }
        } else if (requestCode == 512) {
            if (data != null) {
                val list: ArrayList<VideoFile> = data.getParcelableArrayListExtra("ResultPickVideo")!!
                val fileSelected = getUriFromPath(list[0].path)
                val path: String = list[0].path
                val name = list.get(0).name
                val url = fileSelected.toString()
                if (!url.contains("com.google")) {
                    val c = contentResolver.query(fileSelected, null, null, null, null)
                    try {
                        if (c != null && c.moveToFirst()) {
                            try {
                                val cd: String = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                                val split = cd.split(Regex("""\."""))
                                val tempfileExtension: String = split.dropLastWhile { it.isEmpty() }.last().toLowerCase()
                                when (tempfileExtension) {
                                    Codes.FileExtension.avi -> {
                                        arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.VIDEO
                                        arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                        if (path != null) {
                                            val tempFile = DocumentUtils.copyFileFromUri(this, fileSelected, tempfileExtension)
                                            apiCheckoutFileUpload(fileUploadPosition, tempFile, tempfileExtension)
                                        }
                                    }
                                    Codes.FileExtension.mp4 -> {
                                        arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.VIDEO
                                        arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                        if (path != null) {
                                            val tempFile = DocumentUtils.copyFileFromUri(this, fileSelected, tempfileExtension)
                                            apiCheckoutFileUpload(fileUploadPosition, tempFile, tempfileExtension)
                                        }
                                    }
                                    Codes.FileExtension.mov -> {
                                        arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.VIDEO
                                        arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                        customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                        if (path != null) {
                                            val tempFile = DocumentUtils.copyFileFromUri(this, fileSelected, tempfileExtension)
                                            apiCheckoutFileUpload(fileUploadPosition, tempFile, tempfileExtension)
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    } finally {
                        c?.close()
                    }
                } else {
                    val message = getString(R.string.drive_files_not_supported_yet)
                    Utils.showToast(this, message)
                }

            }
        } else if (requestCode == 256) {
            if (data != null) {
                val list: ArrayList<ImageFile> = data.getParcelableArrayListExtra("ResultPickImage")!!
                val fileSelected = getUriFromPath(list[0].path)
                val path: String = list[0].path
                val name = list.get(0).name
                val url = fileSelected.toString()
                if (!url.contains("com.google")) {
                    val c = contentResolver.query(fileSelected, null, null, null, null)
                    try {
                        if (c != null && c.moveToFirst()) {
                            try {
                                val cd: String = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                                val split = cd.split(Regex("""\."""))
                                val tempfileExtension: String = split.dropLastWhile { it.isEmpty() }.last().toLowerCase()
                                when (tempfileExtension) {
                                    Codes.FileExtension.jpeg -> {
                                        arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.IMAGE
                                        arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                        customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                        if (path != null) {
                                            val tempFile = DocumentUtils.copyFileFromUri(this, fileSelected, tempfileExtension)
                                            apiCheckoutFileUpload(fileUploadPosition, tempFile, tempfileExtension)
                                        }
                                    }
                                    Codes.FileExtension.jpg -> {
                                        arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.IMAGE
                                        arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                        customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                        if (path != null) {
                                            val tempFile = DocumentUtils.copyFileFromUri(this, fileSelected, tempfileExtension)
                                            apiCheckoutFileUpload(fileUploadPosition, tempFile, tempfileExtension)
                                        }
                                    }
                                    Codes.FileExtension.png -> {
                                        arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.IMAGE
                                        arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                        customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                        if (path != null) {
                                            val tempFile = DocumentUtils.copyFileFromUri(this, fileSelected, tempfileExtension)
                                            apiCheckoutFileUpload(fileUploadPosition, tempFile, tempfileExtension)
                                        }
                                    }
                                    else -> {
                                        arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.FILE
                                        arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                        customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                        if (path != null && tempfileExtension.isNotEmpty()) {
                                            val tempFile = DocumentUtils.copyFileFromUri(this, fileSelected, tempfileExtension)
                                            apiCheckoutFileUpload(fileUploadPosition, tempFile, tempfileExtension)
                                        }
                                    }
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    } finally {
                        c?.close()
                    }
                } else {
                    val message = getString(R.string.drive_files_not_supported_yet)
                    Utils.showToast(this, message)
                }

            }
        } else if (requestCode == Keys.SCREEN_TYPES.OTP_VERIFICATION) {
            // Sign-up proceeds only when verification finished with RESULT_OK, and sends
            // phone_verified as 1.
            if (resultCode == Activity.RESULT_OK) {
                signupNormalApi(1)
            }
        }
    }

    /**
     * Marks the row in progress, uploads the copied file with the config's upload settings, then
     * on success stores the URL and marks it uploaded, or on error shows the message and marks it
     * normal. The callbacks use the position captured here, so a later pick for another row does
     * not redirect this result.
     */
    private fun apiCheckoutFileUpload(fileUploadPosition: Int, path: String?, tempfileExtension: String) {
        Utils.isEmpty(tempfileExtension)
        val fileConfig = Dependencies.getConfig(this).fileUploadConfig
        arrayListFileUpload?.get(fileUploadPosition)?.evnet = Codes.Event.IN_PROGESS
        customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
        // Needs both the upload config and the copied file path, as the non-null assertions throw
        // otherwise.
        AppManager.getInstance().uploadFile(this, fileConfig!!, path!!, fileConfig.key, object : AWSUploadListener {
            override fun onUploaded(url: String) {
                arrayListFileUpload?.get(fileUploadPosition)?.evnet = Codes.Event.UPLOADED
                arrayListFileUpload?.get(fileUploadPosition)?.uploadedLink = url
                uploadedFileCheckoutCount = uploadedFileCheckoutCount.plus(1)
                listOfUploadedFile?.add(url)
                customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
            }

            // A failed upload leaves uploadedLink empty, as cleared in fileChooser, so
            // validateFileUpload still blocks sign-up for this row.
            override fun onError(error: String) {
                Utils.showToast(this@SignUpActivity, error)
                arrayListFileUpload?.get(fileUploadPosition)?.evnet = Codes.Event.NORMAL
                customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
            }
        })


    }


}

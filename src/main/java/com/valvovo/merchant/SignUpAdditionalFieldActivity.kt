/*
 * Collects the extra sign-up custom fields, builds them into a registration request and, once the
 * account exists, logs the new person in and sends them on to profile setup or email confirmation.
 * onCreate reads the login mode from the intent. setAdditionalCustomFieldUI then draws one view
 * per field from the saved config, and file-upload fields go into a RecyclerView instead. The
 * sign-up button runs validateData, whose last step validateFileUpload clears
 * signUpCustomFieldData and fills it with file entries; apiSignUp then appends the other field
 * values to that same array, so the two must run in that order. A file row goes through
 * fileChooser, a picker activity, onActivityResult and apiCheckoutFileUpload, which stores the
 * uploaded URL that validation later requires.
 */
package com.valvovo.merchant

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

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
import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.File
import com.valvovo.merchant.Module.AppConfig.PersonCustomField
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerData
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.Utility.DocumentUtils
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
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
import com.talreRix.login.EmailConfirmationFragment
import com.talreRix.models.CustomerDetail.UserData

import kotlinx.android.synthetic.main.activity_sign_up_additional_field.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity is its own View.OnClickListener, so Utils.setOnClickListener can send both the
 * sign-up button and the back row to onClick, which tells them apart by view id.
 */
class SignUpAdditionalFieldActivity : BaseActivity(), View.OnClickListener {
    /**
     * Several methods reassign this from Dependencies.getConfig, so it holds whatever config was
     * read last rather than one long-lived snapshot.
     */
    private var appConfig: AppConfig? = null
    /**
     * Stays null until setAdditionalCustomFieldUI finds a non-null field list. Every update call
     * uses ?., so before that point the calls do nothing.
     */
    private var customFieldAdapter: FileUploadAdapter? = null
    private var layoutManagerFileUpload: RecyclerView.LayoutManager? = null
    /**
     * Index into arrayListFileUpload of the row whose picker is open. The adapter callback sets it
     * just before fileChooser runs, and onActivityResult reads it when the picker returns, because
     * the result intent carries no row index.
     */
    private var fileUploadPosition = 0
    /**
     * Goes up by one for each successful upload, so picking and uploading the same row twice
     * counts twice.
     */
    private var uploadedFileCheckoutCount = 0

    /**
     * File-upload fields in config order, taken from the config list by
     * setAdditionalCustomFieldUI. Indices here are adapter positions, not config indices, which is
     * why each field's position property keeps its config index.
     */
    private var arrayListFileUpload: ArrayList<PersonCustomField>? = ArrayList()
    /**
     * Every URL returned by a successful upload is appended here, including one whose row is later
     * re-picked and uploaded again.
     */
    private var listOfUploadedFile: ArrayList<String>? = ArrayList()
    /**
     * Payload for custom_field_values_attributes. validateFileUpload replaces it and adds the file
     * entries, and apiSignUp then appends entries for the other field types. A failed sign-up
     * request resets it to empty.
     */
    private var signUpCustomFieldData = JSONArray()

    /**
     * Set from the login_type extra. It decides phone_verified in getVerificationType and whether
     * the email-confirmation step can be skipped after login.
     */
    private var loginByOTP :Boolean? =false
    private var countryCode : String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up_additional_field)

        // ADJUST_NOTHING stops the window from resizing when the keyboard opens;
        // dispatchTouchEvent hides the keyboard when the user taps outside the field instead.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // extras!! throws if the activity is started with no extras at all. If the bundle lacks
        // the login_type key, the value falls back to false.
        this.loginByOTP = intent.extras!!.getBoolean("login_type", false)
        this.countryCode = intent.extras!!.getString("code")
        // setInitialUI hands the config's field list to Dependencies before
        // setAdditionalCustomFieldUI clears every field's selectedValue, so these calls must stay
        // in this order.
        setOnClickListeners()
        setInitialUI()
        setAdditionalCustomFieldUI()
    }

    /**
     * Sets the header text, passes the config's person custom field list to
     * Dependencies.setPersonCustomField and builds the terms sentence. personCustomField!! throws
     * if the saved config has no list.
     */
    private fun setInitialUI() {
        val tvHeading: TextView = findViewById(R.id.tvHeading)
        tvHeading.text = getString(R.string.sign_up)

        // onBackPressed and both sign-up callbacks later write
        // Dependencies.getListOfPersonCustomField() back into the saved config.
        Dependencies.setPersonCustomField(this, Dependencies.getConfig(this).personCustomField!!)

        setTermsAndCondition()

    }

    /**
     * Builds one sentence in a single TextView: the terms_condition_detail text, a space, a
     * tappable terms link, a space, the "and" string, a space and a tappable privacy link. Each
     * link opens WebViewActivity with a URL string, a header and an isTNC flag.
     */
    private fun setTermsAndCondition(){
        val text: TextView = findViewById(R.id.tvTermsAndConditionAddi)
        // Both text and the synthetic tvTermsAndConditionAddi resolve to the same view id. This
        // assignment therefore starts the sentence, and the append calls below extend it.
        text.text = getString(R.string.terms_condition_detail)
        val clickAbleText = SpannableString(getString(R.string.terms_conditions))
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // When Utils.preventMultipleClicks returns false, the tap is ignored and no web
                // page opens.
                if (!Utils.preventMultipleClicks())
                    return
                val config = Dependencies.getConfig(this@SignUpAdditionalFieldActivity)
                val domainStringter = config.domainString
                val intent: Intent = Intent(this@SignUpAdditionalFieldActivity, WebViewActivity::class.java)
                intent.putExtra(
                    "url_webview", getString(R.string.terms_of_service))
                intent.putExtra("header_webview", getString(R.string.terms_conditions))
                // isTNC is true only for the terms link; the privacy link sends false.
                intent.putExtra("isTNC", true)
                startActivity(intent)
                // right_in and left_out give the forward slide into the web page.
                overridePendingTransition(R.anim.right_in, R.anim.left_out)
            }

            // Draws the link in btn_normal_bg_color and removes the underline a ClickableSpan
            // draws by default.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(applicationContext, R.color.btn_normal_bg_color)
                ds.isUnderlineText = false
            }
        }
        // The span covers the whole link text, from index 0 to its length.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended next to it from joining the link.
        clickAbleText.setSpan(clickableSpan, 0, clickAbleText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvTermsAndConditionAddi.append(" ")
        tvTermsAndConditionAddi.append(clickAbleText)
        tvTermsAndConditionAddi.append(" ")
        tvTermsAndConditionAddi.append(getString(R.string.and))
        tvTermsAndConditionAddi.append(" ")
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan.onClick, and
        // neither link would respond.
        tvTermsAndConditionAddi.movementMethod = LinkMovementMethod.getInstance()

        val clickAbleText2 = SpannableString(getString(R.string.privacy_policy))
        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The view is marked pressed before the double-tap check, so this happens even on
                // a tap that is then ignored.
                tvTermsAndConditionAddi.isPressed = true
                if (!Utils.preventMultipleClicks())
                    return
                val config = Dependencies.getConfig(this@SignUpAdditionalFieldActivity)
                val domainStringter = config.domainString
                val intent = Intent(this@SignUpAdditionalFieldActivity, WebViewActivity::class.java)
                intent.putExtra(
                    "url_webview", getString(R.string.privacy_policy_link))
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

        // The same full-length span range as the terms link. Appending it last makes it the end of
        // the sentence.
        clickAbleText2.setSpan(clickableSpan2, 0, clickAbleText2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvTermsAndConditionAddi.append(clickAbleText2)

    }

    /**
     * Both views share this activity as their listener, and onClick separates them by id.
     */
    private fun setOnClickListeners() {
        Utils.setOnClickListener(this@SignUpAdditionalFieldActivity, btnSignUpAdditional, llBack)
    }

    /**
     * Adds one JSON entry per non-file person custom field to signUpCustomFieldData, reading the
     * values the field views stored in the saved config. It then posts the account fields and that
     * array to customerSignUp. Any type other than the five handled, such as FileUpload, adds
     * nothing here, because validateFileUpload has already added those entries. Must run after
     * validateData, because it appends to whatever that step left in the array.
     */
    private fun apiSignUp() {
        // Account fields (names, email, username, password and phone) saved by an earlier sign-up
        // step.
        val userInfo = Dependencies.getSignUpData(this)

        // set custom field data here.
        appConfig = Dependencies.getConfig(this)

        // Values entered in the field views are read from this reloaded config, not from the views
        // themselves.
        for (i in 0 until appConfig!!.personCustomField!!.size) {
            when (appConfig!!.personCustomField!![i].type) {
                "DropdownField" -> {
                    // selected_option_ids holds one slot per option, in option order: the option
                    // id when isSignUpSelected is set, otherwise an empty string. For options with
                    // ids 4 (selected) and 9 (not selected), the array is [4, ""], so its length
                    // always equals the option count.
                    val jsonObject = JSONObject()
                    jsonObject.put("id", "")
                    jsonObject.put("type", "DropdownFieldValue")
                    jsonObject.put("custom_field_id", appConfig!!.personCustomField!![i].id)
                    val jsonArray1 = JSONArray()
                    for (j in 0 until appConfig!!.personCustomField!![i].customFieldOptions!!.size) {
                        if (appConfig!!.personCustomField!![i].customFieldOptions!![j].isSignUpSelected) {
                            jsonArray1.put(appConfig!!.personCustomField!![i].customFieldOptions!![j].id)
                        } else {
                            jsonArray1.put("")
                        }
                    }
                    jsonObject.put("selected_option_ids", jsonArray1)
                    signUpCustomFieldData.put(jsonObject)
                }
                "NumericField" -> {
                    // selectedValue goes out as the string the view stored. validateData has
                    // already checked that it parses as an Int within minAmount and maxAmount.
                    val jsonObject = JSONObject()
                    jsonObject.put("id","")
                    jsonObject.put("type", "NumericFieldValue")
                    jsonObject.put("custom_field_id", appConfig!!.personCustomField!![i].id)
                    jsonObject.put("numeric_value", appConfig!!.personCustomField!![i].selectedValue)
                    signUpCustomFieldData.put(jsonObject)
                }

                "TextField" -> {
                    // Text is sent as entered; validateData has only checked that it is non-empty.
                    val jsonObject = JSONObject()
                    jsonObject.put("id","")
                    jsonObject.put("type", "TextFieldValue")
                    jsonObject.put("custom_field_id", appConfig!!.personCustomField!![i].id)
                    jsonObject.put("text_value", appConfig!!.personCustomField!![i].selectedValue)
                    signUpCustomFieldData.put(jsonObject)
                }

                "CheckboxField" -> {
                    // Uses the same slot layout as the dropdown, but a slot holds an id when
                    // isSignUpDataChecked is set, so several ids can appear. For example, with
                    // options 3 and 8 both checked, the array is [3, 8].
                    val jsonObject = JSONObject()
                    jsonObject.put("id","")
                    jsonObject.put("type", "CheckboxFieldValue")
                    jsonObject.put("custom_field_id", appConfig!!.personCustomField!![i].id)
                    val jsonArray1 = JSONArray()
                    for (j in 0 until appConfig!!.personCustomField!![i].customFieldOptions!!.size) {
                        if (appConfig!!.personCustomField!![i].customFieldOptions!![j].isSignUpDataChecked) {
                            jsonArray1.put(appConfig!!.personCustomField!![i].customFieldOptions!![j].id)
                        } else {
                            jsonArray1.put("")
                        }
                    }
                    jsonObject.put("selected_option_ids", jsonArray1)
                    signUpCustomFieldData.put(jsonObject)
                }

                "DateField" -> {
                    // selectedValue is split on "-", and its first three parts go in order to
                    // date_value(1i), (2i) and (3i). For "a-b-c" those keys get "a", "b" and "c".
                    // A value with fewer than three parts throws IndexOutOfBoundsException here.
                    val date = appConfig!!.personCustomField!![i].selectedValue.split("-")
                    val jsonObject = JSONObject()
                    jsonObject.put("id", "")
                    jsonObject.put("type", "DateFieldValue")
                    jsonObject.put("custom_field_id", appConfig!!.personCustomField!![i].id)
                    jsonObject.put("date_value(1i)", date[0])
                    jsonObject.put("date_value(2i)", date[1])
                    jsonObject.put("date_value(3i)", date[2])
                    signUpCustomFieldData.put(jsonObject)
                }
            }
        }

        // The builder gets the top-level account fields. The same fields, plus phone_verified, are
        // also nested as one JSONObject under the expert key of objMap.
        val commonParams = CommonParams.Builder().addObj("device_type", "ANDROID")
            .addObj("device_token", Dependencies.getFcmToken(this@SignUpAdditionalFieldActivity))
            .addObj("email", userInfo.email)
            .addObj("family_name", userInfo.lastName)
            .addObj("given_name", userInfo.firstName)
            .addObj("username", userInfo.userName)
            .addObj("password", userInfo.password)
            .addObj("phone_number", userInfo.countryCode + " " +userInfo.phone)
            .addObj("community_id", Keys.DeviceConst.COMMUNITY_ID)
            .addObj("custom_field_values_attributes", signUpCustomFieldData)
        // This object repeats every field the builder received and carries the same
        // signUpCustomFieldData array instance.
        val memberSignUpJSONObject = JSONObject()
        memberSignUpJSONObject.put("device_type", "ANDROID")
        memberSignUpJSONObject.put("device_token", Dependencies.getFcmToken(this@SignUpAdditionalFieldActivity))
        memberSignUpJSONObject.put("email", userInfo.email)
        memberSignUpJSONObject.put("family_name", userInfo.lastName)
        memberSignUpJSONObject.put("given_name", userInfo.firstName)
        memberSignUpJSONObject.put("username", userInfo.userName)
        memberSignUpJSONObject.put("password", userInfo.password)
        // phone_number joins the stored country code and number with one space: "+44" and "123456"
        // give "+44 123456".
        memberSignUpJSONObject.put("phone_number", userInfo.countryCode + " " +userInfo.phone)
        memberSignUpJSONObject.put("community_id", Keys.DeviceConst.COMMUNITY_ID)
        memberSignUpJSONObject.put("custom_field_values_attributes", signUpCustomFieldData)
        commonParams.objMap.put("expert", memberSignUpJSONObject)
        // This is added after the object was put into objMap. The map holds this same JSONObject
        // instance, so phone_verified still appears under expert, but not among the top-level
        // builder fields.
        memberSignUpJSONObject.put("phone_verified", getVerificationType())

        // The return value of buildObj is discarded; the request is sent from commonParams.objMap.
        commonParams.buildObj()

        val apiInterface = RestClient.getApiInterface(this@SignUpAdditionalFieldActivity)
        apiInterface.customerSignUp(commonParams.objMap, getHeaderValues())
            .enqueue(object : ResponseResolver<BaseModel>(this@SignUpAdditionalFieldActivity, true, true) {
                // Writes Dependencies.getListOfPersonCustomField() back into the saved config
                // first. saveCustomerInfoToLocal then stores the new user and goes on to
                // apiLoginViaPersonId.
                override fun success(baseModel: BaseModel) {
                    Log.e("Success", baseModel.message)
                    val config = Dependencies.getConfig(this@SignUpAdditionalFieldActivity)
                    config.personCustomField = Dependencies.getListOfPersonCustomField()
                    Dependencies.saveConfig(this@SignUpAdditionalFieldActivity, config)
                    saveCustomerInfoToLocal(baseModel)
                }

                // Shows the server message and restores the config's field list the same way as
                // success and onBackPressed. It also empties signUpCustomFieldData; the next tap
                // on sign-up rebuilds it through validateFileUpload.
                override fun failure(error: APIError) {
                    Utils.showToast(this@SignUpAdditionalFieldActivity, error.message, 0)
                    val config = Dependencies.getConfig(this@SignUpAdditionalFieldActivity)
                    config.personCustomField = Dependencies.getListOfPersonCustomField()
                    Dependencies.saveConfig(this@SignUpAdditionalFieldActivity, config)
                    signUpCustomFieldData = JSONArray()
                }
            })
    }

    /**
     * Returns 1 when the intent set login_type to true and 0 otherwise; the result is sent as
     * phone_verified. onCreate always assigns a Boolean from getBoolean, so the !! does not throw
     * after onCreate.
     */
    private fun getVerificationType():Int {
        return if(loginByOTP!!) 1
        else 0
    }

    /**
     * This is the last stage of validateData. It starts signUpCustomFieldData afresh and fails if
     * any file row has no uploadedLink yet, with a toast naming the first such field. It then adds
     * one FileUploadValue entry per row and finally requires the terms checkbox. With no file
     * rows, it goes straight to the checkbox check.
     */
    private fun validateFileUpload(): Boolean {
        // Clearing here drops entries from any earlier attempt, so apiSignUp never sends a value
        // twice.
        signUpCustomFieldData = JSONArray()
        if (arrayListFileUpload!!.size > 0) {
            for (i in arrayListFileUpload!!) {
                // Only a successful upload sets uploadedLink, and fileChooser clears it when the
                // picker opens for that row. So a row that is being replaced, is still uploading,
                // or whose upload failed blocks sign-up.
                if (i.uploadedLink.isEmpty()) {
                    Utils.showToast(this@SignUpAdditionalFieldActivity, "please select ${i.name}", llBack, 0)
                    return false
                }
            }
            // Entries follow adapter order, and custom_field_id is the field's own id, not its
            // position.
            for (i in 0 until arrayListFileUpload!!.size) {
                val jsonObject = JSONObject()
                jsonObject.put("id", "")
                jsonObject.put("type", "FileUploadValue")
                jsonObject.put("custom_field_id", arrayListFileUpload!![i].id)
                jsonObject.put("file_upload_value", arrayListFileUpload!![i].uploadedLink)
                signUpCustomFieldData.put(jsonObject)
            }

        }


        // This is checked after the file entries are built, so a missing tick returns false with
        // the array already filled; the next attempt clears it again.
        if (!cbTermsAndCondition.isChecked) {
            Utils.showToast(this@SignUpAdditionalFieldActivity, getString(R.string.please_accept_terms_conditions), cbTermsAndCondition)
            return false
        }

        return true
    }

    /**
     * Checks each non-file field in config order and stops at the first problem, showing a toast
     * anchored on llBack; if all pass, it defers to validateFileUpload. It reads the saved config,
     * so it sees only what has been saved there.
     */
    private fun validateData(): Boolean {
        appConfig = Dependencies.getConfig(this@SignUpAdditionalFieldActivity)
        for (i in 0 until appConfig!!.personCustomField!!.size) {
            when (appConfig!!.personCustomField!![i].type) {
                "DropdownField" -> {
                    // flag stays true while no option is selected; the first selected option
                    // clears it and ends the scan.
                    var flag = true
                    for (j in 0 until appConfig!!.personCustomField!![i].customFieldOptions!!.size) {
                        if (appConfig!!.personCustomField!![i].customFieldOptions!![j].isSignUpSelected) {
                            flag = false
                            break
                        }
                    }
                    if (flag) {
                        Utils.showToast(this@SignUpAdditionalFieldActivity, "Please fill " + appConfig!!.personCustomField!![i].name, llBack)
                        return false
                    }
                }
                "NumericField" -> {
                    // An empty string means the numeric view never stored a value for this field.
                    if (appConfig!!.personCustomField!![i].selectedValue.isEmpty()) {
                        Utils.showToast(this@SignUpAdditionalFieldActivity, "Please fill " + appConfig!!.personCustomField!![i].name, llBack)
                        return false
                    }
                    // toInt accepts only whole numbers, so "12.5" throws NumberFormatException out
                    // of validateData. The Int is widened to Double to compare with minAmount:
                    // with minAmount 10, "7" gives 7.0 < 10 and the Minimum toast.
                    if (appConfig!!.personCustomField!![i].selectedValue.toInt().toDouble() < appConfig!!.personCustomField!![i].minAmount) {
                        Utils
                            .showToast(this@SignUpAdditionalFieldActivity, "Minimum" + " " + appConfig!!.personCustomField!![i].name + " " + "is" + " " + appConfig!!.personCustomField!![i].minAmount, llBack)
                        return false
                    }

                    // Both bounds are inclusive: with maxAmount 100, "100" passes and "101" shows
                    // the Maximum toast.
                    if (appConfig!!.personCustomField!![i].selectedValue.toInt().toDouble() > appConfig!!.personCustomField!![i].maxAmount) {
                        Utils
                            .showToast(this@SignUpAdditionalFieldActivity, "Maximum" + " " + appConfig!!.personCustomField!![i].name + " " + " " + "is" + " " + appConfig!!.personCustomField!![i].maxAmount, llBack)
                        return false
                    }
                }

                "TextField" -> {
                    if (appConfig!!.personCustomField!![i].selectedValue.isEmpty()) {
                        Utils
                            .showToast(this@SignUpAdditionalFieldActivity, "Please fill " + appConfig!!.personCustomField!![i].name, llBack)
                        return false
                    }
                }

                "CheckboxField" -> {
                    // flag becomes true if any option is checked. The loop always runs over every
                    // option without breaking, which gives the same answer.
                    var flag = false
                    for (j in 0 until appConfig!!.personCustomField!![i].customFieldOptions!!.size) {
                        if (appConfig!!.personCustomField!![i].customFieldOptions!![j].isSignUpDataChecked) {
                            flag = true
                        }
                    }
                    if (!flag) {
                        Utils
                            .showToast(this@SignUpAdditionalFieldActivity, "Please fill " + appConfig!!.personCustomField!![i].name, llBack)
                        return false
                    }
                }

                "DateField" -> {
                    // Only emptiness is checked here; apiSignUp later splits the value on "-" and
                    // expects three parts.
                    if (appConfig!!.personCustomField!![i].selectedValue.isEmpty()) {
                        Utils
                            .showToast(this@SignUpAdditionalFieldActivity, "Please fill " + appConfig!!.personCustomField!![i].name, llBack)
                        return false
                    }
                }
            }
        }
        // Reached only when every non-file field has passed, so file and terms checks come last.
        return validateFileUpload()
    }

    /**
     * Converts the sign-up response into UserData on a new CustomerModel, sets the currency, saves
     * the model with Utils.saveUserInfo and then logs in. Any exception inside the try, whether
     * from conversion or from the currency lookup, is printed and skipped, so saving and login run
     * either way.
     */
    private fun saveCustomerInfoToLocal(baseModel: BaseModel) {
        val customerModel = CustomerModel()
        try {
            customerModel.userData = baseModel.toResponseModel(UserData::class.java)
            Dependencies.setCurrency(this, customerModel.data!!.currency!!, customerModel.data!!.currencySymbol!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Runs even if conversion failed, in which case it saves a CustomerModel whose userData
        // may be null.
        Utils.saveUserInfo(this@SignUpAdditionalFieldActivity, customerModel)
        apiLoginViaPersonId()
    }

    /**
     * Second request after a successful sign-up. It fetches the person's customer data with the
     * same headers, saves it, sets the currency and labels, and then chooses the next screen.
     */
    private fun apiLoginViaPersonId() {


        val apiInterface = RestClient.getApiInterface(this@SignUpAdditionalFieldActivity)
        apiInterface.loginViaPerSonID(getHeaderValues())
            .enqueue(object : ResponseResolver<BaseModel>(this@SignUpAdditionalFieldActivity, true, true) {
                override fun success(baseModel: BaseModel) {
                    val customerModel = CustomerModel()
                    try {
                        // If conversion fails, data stays null and the exception is only printed.
                        customerModel.data = baseModel.toResponseModel(CustomerData::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Saved before the currency and label updates below read customerModel.data.
                    Utils.saveCustomerInfo(this@SignUpAdditionalFieldActivity, customerModel)

                    Dependencies.setCurrency(this@SignUpAdditionalFieldActivity,
                        customerModel.data!!.currency!!, customerModel.data!!.currencySymbol!!)
                    updateLabelConfig(customerModel)
                    // OTP sign-ups go straight to profile setup. Others also go there when the
                    // config's skipEmailConfirmation is true, and otherwise see
                    // EmailConfirmationFragment.
                    if(loginByOTP!!) goToSetUpProfile()
                    else {
                         // skipEmailConfirmation!! throws if the saved config holds no value for
                         // it.
                         val skipEMailConfirmation = Dependencies.getConfig(this@SignUpAdditionalFieldActivity)
                        .skipEmailConfirmation!!
                        if(skipEMailConfirmation)
                            goToSetUpProfile()
                        else {
                            // The fragment gets a bundle whose only argument is ScreenType 2, and
                            // it is shown with an empty tag.
                            val emailConfirmationFragment = EmailConfirmationFragment()
                            val bundle = Bundle()
                            bundle.putInt("ScreenType", 2)
                            emailConfirmationFragment.arguments = bundle
                            emailConfirmationFragment.show(supportFragmentManager, "")

                        }
                    }
                }

                override fun failure(error: APIError) {
                    Utils.showToast(this@SignUpAdditionalFieldActivity, error.message, 0)
                }
            })

    }

    private fun goToHome() {
        Transition.startActivity(this, HomeActivity::class.java, true)
    }

    private fun goToSetUpProfile() {
        Transition.transit(this, SetUpProfileActivity::class.java, true, null, true)

    }

    /**
     * Builds one view per person custom field into llAdditionalCustomField, in config order, after
     * clearing each field's selectedValue. FileUpload fields get no view there; they are collected
     * into arrayListFileUpload and shown by FileUploadAdapter in rvFileUpload. A null field list
     * leaves both the container and the adapter empty.
     */
    private fun setAdditionalCustomFieldUI() {
        val layoutParams = llAdditionalCustomField.layoutParams as LinearLayout.LayoutParams

        // Top and bottom margins come from Utils.convertPixelsToDp(this, 40f), and left and right
        // are 0. The existing params object is edited in place.
        layoutParams.setMargins(0, Utils.convertPixelsToDp(this, 40f).toInt(), 0, Utils.convertPixelsToDp(this, 40f).toInt())
        appConfig = Dependencies.getConfig(this)
        // Read once before the loop; the FileUpload branch takes its field objects from this list.
        val personCustomField = appConfig!!.personCustomField
        if (appConfig!!.personCustomField != null) {
            for (i in 0 until appConfig!!.personCustomField!!.size) {
                // Clears any earlier value, so each field starts empty in appConfig until its view
                // stores a new one.
                appConfig!!.personCustomField!![i].selectedValue = ""
                when (appConfig!!.personCustomField!![i].type) {

                    "DropdownField" -> {
                        val customFieldSignUpDropDownField = CustomFieldSignUpDropDownField(this@SignUpAdditionalFieldActivity)
                        // Each render receives the index and the whole list, so the view can reach
                        // its own entry. The change listener reloads the config into appConfig and
                        // saves it back with saveConfig.
                        llAdditionalCustomField.addView(customFieldSignUpDropDownField.renderSignUp(i, appConfig!!.personCustomField!!,object : OnTextChangeListener {
                            override fun onTextChange() {
                                appConfig = Dependencies.getConfig(this@SignUpAdditionalFieldActivity)
                                Dependencies.saveConfig(this@SignUpAdditionalFieldActivity, appConfig!!)
                            }
                        }))
                    }
                    "NumericField" -> {
                        val customFieldPostingNumericView = CustomFieldPostingNumericView(this@SignUpAdditionalFieldActivity)
                        // Same pattern as the dropdown: the numeric view gets the index and list,
                        // and its listener reloads and saves the config.
                        llAdditionalCustomField.addView(customFieldPostingNumericView.renderSignUp(i, appConfig!!.personCustomField!!,object : OnTextChangeListener {
                            override fun onTextChange() {
                                appConfig = Dependencies.getConfig(this@SignUpAdditionalFieldActivity)
                                Dependencies.saveConfig(this@SignUpAdditionalFieldActivity, appConfig!!)
                            }
                        }))
                    }

                    "FileUpload" -> {
                        // viewType starts at Codes.ViewType.NONE until onActivityResult sets a
                        // type for the picked file. position keeps the config index, because
                        // adapter indices shift when other fields come first. For example, with
                        // [TextField, FileUpload], the upload is index 1 in the config but index 0
                        // in arrayListFileUpload.
                        personCustomField?.get(i)?.viewType = Codes.ViewType.NONE
                        val field = personCustomField?.get(i)!!
                        field.position = i
                        arrayListFileUpload?.add(field)
                    }

                    "TextField" ->{
                        val customFieldSignUpTextView = CustomFieldSignUpTextView(this@SignUpAdditionalFieldActivity)
                        // The text view uses the same render-and-save listener pattern as the
                        // other field types.
                        llAdditionalCustomField.addView(customFieldSignUpTextView.renderSignUp(i, appConfig!!.personCustomField!!,
                            object : OnTextChangeListener {
                                override fun onTextChange() {
                                    appConfig = Dependencies.getConfig(this@SignUpAdditionalFieldActivity)
                                    Dependencies.saveConfig(this@SignUpAdditionalFieldActivity, appConfig!!)
                                }
                            }))
                        }

                    "CheckboxField" -> {
                        val checkBoxView = CustomFieldCheckBoxSignUp(this@SignUpAdditionalFieldActivity)
                        llAdditionalCustomField.addView(checkBoxView.renderSignUp(i, appConfig!!.personCustomField!!,
                            object : OnTextChangeListener {
                                override fun onTextChange() {
                                    appConfig = Dependencies.getConfig(this@SignUpAdditionalFieldActivity)
                                    Dependencies.saveConfig(this@SignUpAdditionalFieldActivity, appConfig!!)
                                }

                            }))
                    }

                    "DateField" -> {
                        val customFieldSignUpDateView = CustomFieldSignUpDateView(this@SignUpAdditionalFieldActivity)
                        // The date view is the only one rendered through renderSignUpCustomField;
                        // its listener reloads and saves the config like the others.
                        llAdditionalCustomField.addView(customFieldSignUpDateView.renderSignUpCustomField(i, appConfig!!.personCustomField!!,
                            object : OnTextChangeListener {
                                override fun onTextChange() {
                                    appConfig = Dependencies.getConfig(this@SignUpAdditionalFieldActivity)
                                    Dependencies.saveConfig(this@SignUpAdditionalFieldActivity, appConfig!!)
                                }

                            }))
                    }
                }
            }

            // The adapter reports which row was tapped. Storing that index in fileUploadPosition
            // is what lets onActivityResult find the row after the picker returns.
            customFieldAdapter = FileUploadAdapter(this, arrayListFileUpload, object : OnCustomeFieldTextChangedListener {
                override fun onCustomeFieldTextChanged(position: Int) {
                    fileUploadPosition = position
                    fileChooser(position)
                }
            })
            rvFileUpload.adapter = customFieldAdapter
            layoutManagerFileUpload = LinearLayoutManager(this)
            rvFileUpload.layoutManager = layoutManagerFileUpload

            rvFileUpload.isNestedScrollingEnabled = false

        }


    }

    /**
     * Offers Document, Image, Audio and Video in DialogwithList and starts the matching picker for
     * a result. Request codes 256, 512, 768 and 1024 link each picker to its branch in
     * onActivityResult. The row's uploadedLink is cleared before the dialog opens, so the row
     * counts as empty in validateFileUpload until a new upload succeeds, even if the user backs
     * out of the picker.
     */
    private fun fileChooser(position: Int) {
        val listOfFiles = java.util.ArrayList<File>()
        val document = File()
        document.type = "Document"
        listOfFiles.add(document)

        val image = File()
        image.type = "Image"
        listOfFiles.add(image)

        val audio = File()
        audio.type = "Audio"
        listOfFiles.add(audio)

        val video = File()
        video.type = "Video"
        listOfFiles.add(video)

        // get(position) throws for an index outside the list; the exception is printed and the
        // dialog still opens.
        try {
            arrayListFileUpload?.get(position)?.uploadedLink = ""
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        DialogwithList(this)
            .show("Select File", listOfFiles, object : OnFileItemSelectedListeners {
                // The callback's position parameter shadows the method's own. Only isSelected
                // decides which picker starts, and every selected entry starts its own picker.
                override fun onFileItemSelected(listOfFiles: java.util.ArrayList<File>, position: Int) {
                    for (i in listOfFiles.indices) {
                        if (listOfFiles[i].isSelected) {
                            when (listOfFiles[i].type) {
                                "Image" -> {
                                    val intent = Intent(this@SignUpAdditionalFieldActivity, ImagePickActivity::class.java)
                                    startActivityForResult(intent, 256)
                                }
                                "Video" -> {
                                    val intent = Intent(this@SignUpAdditionalFieldActivity, VideoPickActivity::class.java)
                                    startActivityForResult(intent, 512)
                                }

                                "Audio" -> {
                                    val intent = Intent(this@SignUpAdditionalFieldActivity, AudioPickActivity::class.java)
                                    startActivityForResult(intent, 768)
                                }

                                "Document" -> {
                                    val intent = Intent(this@SignUpAdditionalFieldActivity, NormalFilePickActivity::class.java)
                                    // Suffix passes this extension list to NormalFilePickActivity
                                    // exactly as written.
                                    intent.putExtra("Suffix", arrayOf("txt", "xlsx", "xls", "doc", "docX", "ppt", ".pptx", "pdf", "ODT", "apk", "zip","CSV","SQL","PSD"))
                                    startActivityForResult(intent, 1024)
                                }
                            }
                        }
                    }
                }
            })
    }


    /**
     * Before leaving, writes Dependencies.getListOfPersonCustomField() back into the saved config,
     * the same restore the sign-up callbacks perform.
     */
    override fun onBackPressed() {
        val config = Dependencies.getConfig(this)
        config.personCustomField = Dependencies.getListOfPersonCustomField()
        Dependencies.saveConfig(this, config)
        super.onBackPressed()

    }

    /**
     * The sign-up button calls apiSignUp only when validateData passes; validation also builds the
     * file entries that apiSignUp extends.
     */
    override fun onClick(view: View?) {

        when (view?.id) {
            com.dietbuddy.expert.R.id.btnSignUpAdditional -> {
                if (validateData()) {
                    apiSignUp()
                }
            }

            com.dietbuddy.expert.R.id.llBack -> onBackPressed()
        }
    }

    /**
     * Handles the four picker results by request code. Each branch takes the first picked file and
     * turns its path into a URI with getUriFromPath. It rejects URIs containing "com.google", then
     * reads the display name through contentResolver to get the extension. It then sets the row's
     * viewType and file name at fileUploadPosition, copies the file with
     * DocumentUtils.copyFileFromUri and starts apiCheckoutFileUpload. A null data intent does
     * nothing, which leaves the row's uploadedLink empty.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (data != null) {
            when (requestCode) {
                256 -> {

                    // fileName!![0] throws if the extra is absent or the list is empty; only the
                    // first picked file is used.
                    val fileName = data.getParcelableArrayListExtra<ImageFile>("ResultPickImage")
                    val uri = getUriFromPath(fileName!![0].path)
                    val filePath = fileName[0].path
                    val name = fileName[0].name

                    val u = uri.toString()

                    // Any URI whose text contains com.google only gets a toast, and the row keeps
                    // its cleared uploadedLink.
                    if (u.contains("com.google")) {
                        Utils.showToast(this@SignUpAdditionalFieldActivity,"Drive files not supported yet.")
                    } else {
                        // A null projection returns all columns, but only DISPLAY_NAME is read.
                        // The finally block closes the cursor on every path, and ?. covers a null
                        // cursor.
                        val cursor = contentResolver.query(uri, null, null, null, null)

                        try {
                            if (cursor != null && cursor.moveToFirst()) {
                                try {
                                    // Takes the text after the last dot of the display name:
                                    // "Report.Final.JPG" splits into [Report, Final, JPG] and
                                    // becomes "jpg". A trailing dot is dropped ("photo." gives
                                    // "photo"), and a name with no dot yields the whole name. An
                                    // empty name leaves nothing to index and throws, which the
                                    // inner catch prints.
                                    var extention = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                                    extention = extention.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[extention.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size - 1]
                                    extention = extention.toLowerCase()
                                    when (extention) {
                                        // jpeg, jpg and png rows get the IMAGE type; any other
                                        // extension from the image picker becomes a FILE row.
                                        Codes.FileExtension.jpeg,
                                        Codes.FileExtension.jpg,
                                        Codes.FileExtension.png -> {
                                            // Type and name are set and pushed to the adapter
                                            // before the copy and upload begin.
                                            arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.IMAGE
                                            arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                            customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                            if (filePath != null) {
                                                // The copied file's path, not the picker's path, is
                                                // what gets uploaded. The extension is passed
                                                // through to the copy.
                                                val finalPath = DocumentUtils.copyFileFromUri(this@SignUpAdditionalFieldActivity, uri, extention)
                                                apiCheckoutFileUpload(fileUploadPosition,finalPath,extention)
                                            }
                                        }
                                        else -> {
                                            arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.FILE
                                            arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                            customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                            if (filePath != null && extention.isNotEmpty()) {
                                                val finalPath = DocumentUtils.copyFileFromUri(this@SignUpAdditionalFieldActivity, uri, extention)
                                                apiCheckoutFileUpload(fileUploadPosition,finalPath,extention)
                                            }
                                        }
                                    }
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            }
                        } finally {
                            cursor?.close()
                        }
                    }

                }

                // Video picker: avi, mp4 and mov become VIDEO rows and are uploaded. For avi and
                // mp4, the row is first redrawn when apiCheckoutFileUpload marks it in progress.
                // Any other extension changes nothing and uploads nothing.
                512 -> {

                    val fileName = data.getParcelableArrayListExtra<VideoFile>("ResultPickVideo")
                    val uri = getUriFromPath(fileName!![0].path)
                    val filePath = fileName[0].path
                    val name = fileName[0].name

                    val u = uri.toString()

                    if (u.contains("com.google")) {
                        Utils.showToast(this@SignUpAdditionalFieldActivity,"Drive files not supported yet.")
                    } else {
                        val cursor = contentResolver.query(uri, null, null, null, null)

                        try {
                            if (cursor != null && cursor.moveToFirst()) {
                                try {
                                    var extention = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                                    extention = extention.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[extention.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size - 1]

                                    extention = extention.toLowerCase()
                                    when (extention) {
                                        Codes.FileExtension.avi,
                                        Codes.FileExtension.mp4 -> {

                                            arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.VIDEO
                                            arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                            if (filePath != null) {
                                                val finalPath = DocumentUtils.copyFileFromUri(this@SignUpAdditionalFieldActivity, uri, extention)
                                                apiCheckoutFileUpload(fileUploadPosition,finalPath,extention)
                                            }
                                        }
                                        Codes.FileExtension.mov -> {
                                            arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.VIDEO
                                            arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                            customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                            if (filePath != null) {
                                                val finalPath = DocumentUtils.copyFileFromUri(this@SignUpAdditionalFieldActivity, uri, extention)
                                                apiCheckoutFileUpload(fileUploadPosition,finalPath,extention)
                                            }
                                        }
                                    }
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            }
                        } finally {
                            cursor?.close()
                        }
                    }

                }

                // Audio picker: only mp3 is handled; any other extension leaves the row untouched
                // and nothing is uploaded.
                768 -> {

                    val fileName = data.getParcelableArrayListExtra<AudioFile>("ResultPickAudio")
                    val uri = getUriFromPath(fileName!![0].path)
                    val filePath = fileName[0].path
                    val name = fileName[0].name

                    val u = uri.toString()

                    if (u.contains("com.google")) {
                        Utils.showToast(this@SignUpAdditionalFieldActivity,"Drive files not supported yet.")
                    } else {
                        val cursor = contentResolver.query(uri, null, null, null, null)

                        try {
                            if (cursor != null && cursor.moveToFirst()) {
                                try {
                                    var extention = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                                    extention = extention.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[extention.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size - 1]
                                    extention = extention.toLowerCase()
                                    when (extention) {
                                        Codes.FileExtension.mp3 -> {
                                            arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.AUDIO
                                            arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                            customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                            if (filePath != null) {
                                                val finalPath = DocumentUtils.copyFileFromUri(this@SignUpAdditionalFieldActivity, uri, extention)
                                                apiCheckoutFileUpload(fileUploadPosition,finalPath,extention)
                                            }
                                        }
                                    }
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            }
                        } finally {
                            cursor?.close()
                        }
                    }
                }

                // Document picker: each known extension maps to a viewType. pdf goes to PDF, csv
                // to CSV, zip to ZIP and ppt/pptx to PPT. txt, doc, docx, xls, xlsx and
                // Codes.FileExtension.file go to DOC, and avi goes to VIDEO. Anything else becomes
                // FILE, and every branch uploads the same way.
                1024 -> {
                    val fileName = data.getParcelableArrayListExtra<NormalFile>("ResultPickFILE")
                    val uri = getUriFromPath(fileName!![0].path)
                    val filePath = fileName[0].path
                    val name = fileName[0].name

                    val u = uri.toString()

                    if (u.contains("com.google")) {
                        Utils.showToast(this@SignUpAdditionalFieldActivity,"Drive files not supported yet.")
                    } else {
                        val cursor = contentResolver.query(uri, null, null, null, null)

                        try {
                            if (cursor != null && cursor.moveToFirst()) {
                                try {
                                    var extention = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                                    extention = extention.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[extention.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size - 1]
                                    extention = extention.toLowerCase()
                                    when (extention) {
                                        // The avi branch skips its own updateAdapter call; the row
                                        // is redrawn when apiCheckoutFileUpload marks it in
                                        // progress.
                                        Codes.FileExtension.avi -> {
                                            arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.VIDEO
                                            arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                            if (filePath != null) {
                                                val finalPath = DocumentUtils.copyFileFromUri(this@SignUpAdditionalFieldActivity, uri, extention)
                                                apiCheckoutFileUpload(fileUploadPosition,finalPath,extention)
                                            }
                                        }
                                        Codes.FileExtension.csv -> {
                                            arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.CSV
                                            arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                            customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                            if (filePath != null) {
                                                val finalPath = DocumentUtils.copyFileFromUri(this@SignUpAdditionalFieldActivity, uri, extention)
                                                apiCheckoutFileUpload(fileUploadPosition,finalPath,extention)
                                            }
                                        }
                                        Codes.FileExtension.pdf -> {
                                            arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.PDF
                                            arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                            customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                            if (filePath != null) {
                                                val finalPath = DocumentUtils.copyFileFromUri(this@SignUpAdditionalFieldActivity, uri, extention)
                                                apiCheckoutFileUpload(fileUploadPosition,finalPath,extention)
                                            }
                                        }
                                        Codes.FileExtension.txt -> {
                                            arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.DOC
                                            arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                            customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                            if (filePath != null) {
                                                val finalPath = DocumentUtils.copyFileFromUri(this@SignUpAdditionalFieldActivity, uri, extention)
                                                apiCheckoutFileUpload(fileUploadPosition,finalPath,extention)
                                            }
                                        }
                                        Codes.FileExtension.doc -> {
                                            arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.DOC
                                            arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                            customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                            if (filePath != null) {
                                                val finalPath = DocumentUtils.copyFileFromUri(this@SignUpAdditionalFieldActivity, uri, extention)
                                                apiCheckoutFileUpload(fileUploadPosition,finalPath,extention)
                                            }
                                        }
                                        Codes.FileExtension.docx -> {
                                            arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.DOC
                                            arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                            customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                            if (filePath != null) {
                                                val finalPath = DocumentUtils.copyFileFromUri(this@SignUpAdditionalFieldActivity, uri, extention)
                                                apiCheckoutFileUpload(fileUploadPosition,finalPath,extention)
                                            }
                                        }
                                        Codes.FileExtension.ppt -> {
                                            arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.PPT
                                            arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                            customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                            if (filePath != null) {
                                                val finalPath = DocumentUtils.copyFileFromUri(this@SignUpAdditionalFieldActivity, uri, extention)
                                                apiCheckoutFileUpload(fileUploadPosition,finalPath,extention)
                                            }
                                        }
                                        Codes.FileExtension.pptx -> {
                                            arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.PPT
                                            arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                            customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                            if (filePath != null) {
                                                val finalPath = DocumentUtils.copyFileFromUri(this@SignUpAdditionalFieldActivity, uri, extention)
                                                apiCheckoutFileUpload(fileUploadPosition,finalPath,extention)
                                            }
                                        }
                                        Codes.FileExtension.file -> {
                                            arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.DOC
                                            arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                            customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                            if (filePath != null) {
                                                val finalPath = DocumentUtils.copyFileFromUri(this@SignUpAdditionalFieldActivity, uri, extention)
                                                apiCheckoutFileUpload(fileUploadPosition,finalPath,extention)
                                            }
                                        }
                                        Codes.FileExtension.xls -> {
                                            arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.DOC
                                            arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                            customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                            if (filePath != null) {
                                                val finalPath = DocumentUtils.copyFileFromUri(this@SignUpAdditionalFieldActivity, uri, extention)
                                                apiCheckoutFileUpload(fileUploadPosition,finalPath,extention)
                                            }
                                        }

                                        Codes.FileExtension.xlsx -> {
                                            arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.DOC
                                            arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                            customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                            if (filePath != null) {
                                                val finalPath = DocumentUtils.copyFileFromUri(this@SignUpAdditionalFieldActivity, uri, extention)
                                                apiCheckoutFileUpload(fileUploadPosition,finalPath,extention)
                                            }
                                        }

                                        Codes.FileExtension.zip -> {
                                            arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.ZIP
                                            arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                            customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                            if (filePath != null) {
                                                val finalPath = DocumentUtils.copyFileFromUri(this@SignUpAdditionalFieldActivity, uri, extention)
                                                apiCheckoutFileUpload(fileUploadPosition,finalPath,extention)
                                            }
                                        }
                                        else -> {
                                            arrayListFileUpload?.get(fileUploadPosition)?.viewType = Codes.ViewType.FILE
                                            arrayListFileUpload?.get(fileUploadPosition)?.filenName = name
                                            customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
                                            if (filePath != null && extention.isNotEmpty()) {
                                                val finalPath = DocumentUtils.copyFileFromUri(this@SignUpAdditionalFieldActivity, uri, extention)
                                                apiCheckoutFileUpload(fileUploadPosition,finalPath,extention)
                                            }
                                        }
                                    }
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            }
                        } finally {
                            cursor?.close()
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks the row IN_PROGESS, redraws it, and uploads the copied file through AppManager using
     * the config's fileUploadConfig and its key. On success the row becomes UPLOADED and stores
     * the URL that validateFileUpload requires. On error it returns to NORMAL with a toast, and
     * its uploadedLink stays empty.
     */
    private fun apiCheckoutFileUpload(position:Int,path:String?,extension:String) {
        Utils.isEmpty(extension)
        val fileUploadConfig = Dependencies.getConfig(this).fileUploadConfig

        arrayListFileUpload?.get(position)?.evnet = Codes.Event.IN_PROGESS
        customFieldAdapter?.updateAdapter(arrayListFileUpload!!)


        // fileUploadConfig!! and path!! throw before any upload starts if the config has no upload
        // settings or the copy returned no path.
        AppManager.getInstance().uploadFile(this,fileUploadConfig!!,path!!,fileUploadConfig.key,object : AWSUploadListener{
            // The callbacks use the captured position, not fileUploadPosition, so an upload that
            // finishes after another row was picked still updates its own row.
            override fun onUploaded(url: String) {
                arrayListFileUpload?.get(position)?.evnet = Codes.Event.UPLOADED
                arrayListFileUpload?.get(position)?.uploadedLink = url
                uploadedFileCheckoutCount += 1
                listOfUploadedFile?.add(url)
                customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
            }

            override fun onError(error: String) {
                Utils.showToast(this@SignUpAdditionalFieldActivity,error,0)
                arrayListFileUpload?.get(position)?.evnet = Codes.Event.NORMAL
                customFieldAdapter?.updateAdapter(arrayListFileUpload!!)
            }

        })

    }
    // hide keyboard when touching outside the focused EditText
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                // getGlobalVisibleRect and rawX/rawY are both screen coordinates, so a touch
                // inside the focused field keeps the keyboard open.
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    v.clearFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        // The event is always passed on, so the touch still reaches the view under it after the
        // keyboard is hidden.
        return super.dispatchTouchEvent(ev)
    }

}

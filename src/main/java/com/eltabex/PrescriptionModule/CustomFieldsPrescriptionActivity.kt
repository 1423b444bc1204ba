/*
 * Shows a form built from a template passed as JSON in the launching intent, checks that every
 * template key has a value, and sends those values to the create-and-send prescription endpoint.
 * The parsed BusinessTemplate is shared state: onCreate fills it, renderCustomFieldsUi hands each
 * BodyKeys object to a field view, and isValid and createPrescription later read the value of
 * those same objects. Only a successful response ends the screen, returning the server data to the
 * caller as an activity result.
 */
package com.eltabex.PrescriptionModule

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.eltabex.HippoApplication
import com.eltabex.PrescriptionModule.layouts.CustomFieldTextPrescription
import com.eltabex.PrescriptionModule.layouts.CustomFieldTextViewPrescription
import com.eltabex.PrescriptionModule.model.BodyKeys
import com.eltabex.PrescriptionModule.model.BusinessTemplate
import com.eltabex.PrescriptionModule.model.PrescriptionUrlData.PrescriptionUrlData
import com.eltabex.R
import com.eltabex.langs.Restring
import com.eltabex.retrofit.APIError
import com.eltabex.retrofit.CommonParamsObj
import com.eltabex.retrofit.ResponseResolver
import com.eltabex.retrofit.RestClient
import com.eltabex.utils.Utils
import com.eltabex.utils.filelogger.Logger
import kotlinx.android.synthetic.main.activity_custom_fields_prescription.*
import org.json.JSONObject

class CustomFieldsPrescriptionActivity : AppCompatActivity() {

    /**
     * Stays empty when there is no "template" extra; it is sent as channel_id.
     */
    private var channelID: String = ""
    var businessTemplate = BusinessTemplate()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_fields_prescription)
        btnSubmit.text = Restring.getString(this@CustomFieldsPrescriptionActivity, R.string.send)
        noDataTV.text = Restring.getString(this@CustomFieldsPrescriptionActivity, R.string.no_custom_field_found)
        // Without this extra, neither the field list nor the placeholder visibility is changed, so
        // the layout defaults stay in effect.
        if (intent.hasExtra("template")) {
            businessTemplate = Gson().fromJson(intent.getStringExtra("template"), BusinessTemplate::class.java)
            channelID = intent.getStringExtra("channelID").toString()
            // A null list and an empty list both show the placeholder and hide submit, so submit
            // is reachable only when at least one key exists.
            if (businessTemplate.bodyKeys != null && businessTemplate.bodyKeys.size>0) {
                ll_placeHolder.visibility = View.GONE
                llCustomFields.visibility = View.VISIBLE
                btnSubmit.visibility = View.VISIBLE
                renderCustomFieldsUi(businessTemplate.bodyKeys)
            } else {
                ll_placeHolder.visibility = View.VISIBLE
                llCustomFields.visibility = View.GONE
                btnSubmit.visibility = View.GONE
            }
        }

        setSupportActionBar(my_toolbar)
        my_toolbar.setNavigationIcon(R.drawable.ic_back_icon)
        my_toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        tv_toolbar_name.text = Restring.getString(this@CustomFieldsPrescriptionActivity, R.string.send_prescription)
        btnSubmit.setOnClickListener {
            // The click guard runs before validation, so a rejected repeat tap shows no toast.
            if (!Utils.preventMultipleClicks()) return@setOnClickListener
            if (!isValid()) return@setOnClickListener
            createPrescription()
        }
    }

    /**
     * Stops at the first failing key, so only one toast appears. For example, a key "patient_name"
     * with an empty value gives "patient name" followed by the localized message.
     */
    private fun isValid(): Boolean {
        for (i: BodyKeys in businessTemplate.bodyKeys) {
            // A null value counts as empty through the elvis fallback. A value of spaces is not
            // empty and passes.
            val isValueNullOrEmpty: Boolean = i.value?.isEmpty() ?: true
            if (isValueNullOrEmpty) {
                Toast.makeText(
                    applicationContext,
                    i.key.replace("_", " ") + " " + Restring.getString(this@CustomFieldsPrescriptionActivity, R.string.cannot_be_empty).trim(),
                    Toast.LENGTH_SHORT
                ).show()
                return false
            }
        }
        return true
    }

    private fun createPrescription() {
        val map = HashMap<String, Any>()
        map["access_token"] = HippoApplication.getInstance().userData.accessToken.toString()
        map["template_id"] = businessTemplate.templateId
        map["lang"] = HippoApplication.getInstance().userData.langCode
        map["channel_id"] = channelID
        // Holds one entry per body key. JSONObject.put replaces an earlier entry, so a repeated
        // key keeps only its last value.
        val customAttributes = JSONObject()

        for (i: BodyKeys in businessTemplate.bodyKeys) {
            // This type match is case-sensitive, unlike the "text" check in renderCustomFieldsUi,
            // so "HREF" is sent as the raw value.
            if (i.type.equals("href", false)) {
                customAttributes.put(i.key, getHyperLink(i))
            } else {
                customAttributes.put(i.key, i.value)
            }
        }

        map["custom_attributes"] = customAttributes
        val commonParamsObj = CommonParamsObj.Builder()
            .addAll(map)
            .build()
        val gson = Gson()
        Logger.apiRequest("/api/conversation/createAndSendPrescription", gson.toJson(commonParamsObj.map))
        RestClient.getApiInterface().createAndSendPrescription(commonParamsObj.map)
            .enqueue(object : ResponseResolver<PrescriptionUrlData?>(this@CustomFieldsPrescriptionActivity, true) {
                override fun success(prescriptionUrlData: PrescriptionUrlData?) {
                    Logger.apiResponse("/api/conversation/createAndSendPrescription", "")
                    // Only this path returns a result. On failure the screen stays open and the
                    // form can be submitted again.
                    returnIntent(prescriptionUrlData)
                }

                override fun failure(error: APIError) {
                    Logger.apiFailed("/api/conversation/createAndSendPrescription", error.message)
                }
            })
    }

    private fun getHyperLink(i: BodyKeys): String {
        // The same encoded value is used for both the href and the link text. For example, a&b
        // becomes a&amp;b, so quotes cannot break out of the attribute.
        val encodedValue = TextUtils.htmlEncode(i.value ?: "")
        return "<a target=\"_blank\" href=\"" + encodedValue + "\">" + encodedValue + "</a>";
    }

    private fun returnIntent(prescriptionUrlData: PrescriptionUrlData?) {
        val returnIntent = Intent()
        returnIntent.putExtra("PrescriptionUrlData", prescriptionUrlData)
        // RESULT_OK is set even when the response body is null; the caller reads the extra under
        // the key "PrescriptionUrlData".
        this@CustomFieldsPrescriptionActivity.setResult(RESULT_OK, returnIntent)
        finish()
    }

    private fun renderCustomFieldsUi(bodyKeys: List<BodyKeys?>) {
        // Clearing first means a repeated render does not append duplicate fields.
        llCustomFields.removeAllViews()
        for (i in bodyKeys.indices) {
            // Case-insensitive match. Every other type, including "href" and a null entry, falls
            // to the text-view field, since a null type never equals "text".
            if (bodyKeys[i]?.type.equals("text", true)) {
                val customFieldPrescription = CustomFieldTextPrescription(this@CustomFieldsPrescriptionActivity)
                llCustomFields.addView(customFieldPrescription.render(bodyKeys[i]))
            } else {
                val customFieldPrescription = CustomFieldTextViewPrescription(this@CustomFieldsPrescriptionActivity)
                llCustomFields.addView(customFieldPrescription.render(bodyKeys[i]))
            }
        }
    }
}

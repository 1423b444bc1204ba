/*
 * Lets a merchant connect a PayPal payout account by either an email address or a phone number. A
 * radio group switches which input is visible, records the choice in `type` and clears the hidden
 * field, so only the visible one holds a value. The dial-code label starts with the device's
 * country code and can be replaced through a country picker dialog. The save button runs
 * `connectPaypal`, which validates the chosen input, posts it and returns to the previous screen
 * on success.
 */
package com.valvovo.merchant.profile.payout

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mukesh.countrypicker.CountryPicker
import com.mukesh.countrypicker.CountryPickerListener
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

class PaypalConnectFragment : BaseFragment(), CountryPickerListener {
    private var countryPicker: CountryPicker? = null
    /**
     * Holds "email" or "phone" and is sent as the "type" parameter; only the radio listener
     * changes it, so it stays "email" until the selection changes.
     */
    var type = "email"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_paypal_connect, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Switch between the email and phone inputs and clear the hidden one
        requireView().findViewById<RadioGroup>(R.id.accountTypeGroup)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    // Any checked id other than the email button is treated as the phone choice.
                    if (checkedId == R.id.emaiRb) {
                        requireView().findViewById<TextInputLayout>(R.id.emailLL).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.phoneLL).visibility =
                            View.GONE
                        type = "email"
                        requireView().findViewById<EditText>(R.id.phoneNoET)
                            .setText("")

                    } else {
                        requireView().findViewById<TextInputLayout>(R.id.emailLL).visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.phoneLL).visibility =
                            View.VISIBLE
                        type = "phone"
                        requireView().findViewById<TextInputEditText>(R.id.emailET)
                            .setText("")

                    }
                }

            })

        requireView().findViewById<ImageView>(R.id.backTv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    baseActivity!!.onBackPressed()

                }
            })
        requireView().findViewById<Button>(R.id.saveBT)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    connectPaypal()

                }
            })

        // The label text is what `connectPaypal` sends as the dial code, so this default is used
        // unless a country is picked.
        requireView().findViewById<TextView>(R.id.tvCountryCode)
            .setText(Utils.getCountryDialCode(activity!!))
        requireView().findViewById<LinearLayout>(R.id.countryCodeLL)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A new picker is created on each tap and kept in the field so
                    // `onSelectCountry` can dismiss the same dialog it shows.
                    countryPicker =
                        CountryPicker.newInstance(getString(R.string.select_country))
                    countryPicker!!.setListener(this@PaypalConnectFragment)
                    countryPicker!!.show(
                        childFragmentManager,
                        "COUNTRY_PICKER"
                    )

                }
            })


    }

    /**
     * Reads all three inputs, then checks them in order: empty email, malformed email, empty
     * phone. The first failing check shows a toast and returns before any request is made. A phone
     * number is only checked for being non-empty.
     */
    private fun connectPaypal() {
        var countryCode =
            requireView().findViewById<TextView>(R.id.tvCountryCode).text.toString()
        var phoneNo = requireView().findViewById<EditText>(R.id.phoneNoET).text.toString()
        var email = requireView().findViewById<TextInputEditText>(R.id.emailET).text.toString()



        if (requireView().findViewById<RadioButton>(R.id.emaiRb).isChecked &&
            email.isEmpty()
        ) {
            showToast(getString(R.string.please_enter_email))

            return
        }
        // A non-empty email that fails `Patterns.EMAIL_ADDRESS`, such as "name@", stops here.
        if (requireView().findViewById<RadioButton>(R.id.emaiRb).isChecked &&
            !Patterns.EMAIL_ADDRESS.matcher(email)
                .matches()
        ) {
            showToast(getString(R.string.email_field_invalid))

            return

        }
        if (requireView().findViewById<RadioButton>(R.id.phoneRB).isChecked &&
            phoneNo.isEmpty()
        ) {
            showToast(getString(R.string.please_enter_your_phone_number))
            return
        }
        // Exactly one of "email" or "phone" is added, chosen by the radio state, alongside the
        // "type" value.
        val commonParams = CommonParams.Builder().add("type", type).build()
        if (requireView().findViewById<RadioButton>(R.id.emaiRb).isChecked
        ) {
            commonParams.map["email"] = email

        } else {
            // Phone is sent as "<dial code> <number>"
            commonParams.map["phone"] = "$countryCode $phoneNo"

        }
        // On success the server's message is shown and the screen closes. On failure only the
        // error toast appears, so the user stays here with their input and can retry.
        RestClient.getApiInterface(activity!!)
            .connectPaypal(commonParams.map, getHeaderValues())
            .enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                override fun success(baseModel: BaseModel) {
                    showToast(baseModel.message)
                    activity?.onBackPressed()
                }

                override fun failure(error: APIError) {
                    Utils.showToast(activity!!, error.message)
                }

            })

    }

    /**
     * Only the dial code is used; it overwrites the label that `connectPaypal` reads.
     * `countryPicker` is set by the click listener before the dialog is shown, which is what lets
     * the non-null assertion below hold.
     */
    override fun onSelectCountry(
        name: String?,
        code: String?,
        dialCode: String?,
        flagDrawableResID: Int
    ) {
        requireView().findViewById<TextView>(R.id.tvCountryCode).setText(dialCode)
        countryPicker!!.dismiss()
    }
}

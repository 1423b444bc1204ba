/*
 * Collects a merchant's payout details (contact, business and bank account) in a form and submits
 * them through the connectRazorpay call. onViewCreated wires the form's clicks to onClick and then
 * builds the terms line in setHeader. The business-type and account-type fields open single-choice
 * dialogs that write the chosen label into the field and remember its index, so reopening a dialog
 * preselects it. Save runs checkValidation, which either shows the first problem as a toast or
 * posts the form and goes back once the server answers with success.
 */
package com.valvovo.merchant.profile.payout

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.WebViewActivity
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment
import kotlinx.android.synthetic.main.fragment_account_detail.*

class RazorpayConnectFragment : BaseFragment(), AdapterView.OnItemSelectedListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onClick below handles exactly these four view ids; any other id falls through its when
        // without effect.
        Utils.setOnClickListener(this, businessTypeET, backTv, saveBTT,
                accountType)

        // setHeader reads view!!, so it must run here, after the layout has been inflated, not in
        // onCreateView.
        setHeader()
    }
    // -1 is passed as checkedItem to setSingleChoiceItems, so no row is preselected until the user
    // picks one; each dialog keeps its own index for the life of this fragment.
    private var seleectedPostion = -1
    private var seleectedAccountPostion = -1

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.businessTypeET -> enrollSelection()
            R.id.backTv -> baseActivity!!.onBackPressed()
            R.id.saveBTT -> checkValidation()
            R.id.accountType -> accountType()

        }
    }

    // Checks run top to bottom and only the first failing one shows a toast, so with an empty name
    // and a malformed email the user sees only the name message and nothing is sent.
    private fun checkValidation() {
        val name = nameET.text.toString().trim()
        val email = emailET.text.toString().trim()
        val businessname = businessNameET.text.toString().trim()
        // Both picked types are lowercased before sending, so a label shown as "Savings" would be
        // submitted as "savings".
        val businesType = businessTypeET.text.toString().trim().toLowerCase()
        val accountNumber = accountET.text.toString().trim()
        val ifscCode = ifscCodeET.text.toString().trim()
        val accountTypeS = accountType.text.toString().trim().toLowerCase()
        val beneficiaryName = beneficiaryNameET.text.toString().trim()


        when {
            name.isEmpty() -> showToast(getString(R.string.please_enter_name))

            email.isEmpty() -> showToast(getString(R.string.please_enter_email))

            // The format check only runs once the email is known to be non-empty, so an empty
            // field gets the "enter email" message rather than "invalid".
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> showToast(getString(R.string.email_field_invalid))

            businessname.isEmpty() -> showToast(getString(R.string.please_enter_business_name))

            businesType.isEmpty() -> showToast(getString(R.string.please_sekect_business_type))

            accountNumber.isEmpty() -> showToast(getString(R.string.please_enter_account_number))

            ifscCode.isEmpty() -> showToast(getString(R.string.please_eneter_ifsc_code))

            accountTypeS.isEmpty() -> showToast(getString(R.string.please_select_account_type))

            beneficiaryName.isEmpty() -> showToast(getString(R.string.please_enter_beneficiary_name))
            // The agreement box is checked last, after every text field has passed.
            !razeyPaycheckbox.isChecked ->showToast(getString(R.string.Please_agree_term_conditions))

            else -> {

                // Each trimmed field goes under its own key; the request is built only when every
                // check above has passed.
                val params = CommonParams.Builder()
                        .add("account_number", accountNumber)
                        .add("account_type",accountTypeS )
                        .add("beneficiary_name",beneficiaryName )
                        .add("business_name", businessname)
                        .add("business_type", businesType)
                        .add("email", email)
                        .add("ifsc_code", ifscCode)
                        .add("name", name).build()


                RestClient.getApiInterface(activity!!).connectRazorpay(params.map, headerValues)
                        .enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                            override fun success(baseModel: BaseModel) {
                                // The reply can arrive after the fragment is detached; returning
                                // when activity is null avoids showing a toast or navigating on a
                                // dead screen.
                                val act = activity ?: return
                                showToast(baseModel.message)
                                act.onBackPressed()

                            }

                            override fun failure(error: APIError) {
                                Utils.showToast(activity!!,error.message)


                            }
                        })
            }

        }

    }



    // Lists the business_type array; a tap stores the index, fills businessTypeET with that label
    // and closes the dialog, while the negative button closes it and leaves both unchanged.
    private fun enrollSelection() {

        val dayArray = activity!!.resources.getStringArray(R.array.business_type)
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(getString(R.string.choose_busniess_type))
        builder.setSingleChoiceItems(dayArray, seleectedPostion) { di, i ->
            seleectedPostion = i
            view!!.findViewById<TextInputEditText>(R.id.businessTypeET).setText(dayArray[i])
            di.dismiss()
        }
        builder.setNegativeButton(getString(R.string.dismusss)) { dialog, id -> dialog.cancel() }
        val dialog = builder.create()
        dialog.show()
    }

    // Same flow as enrollSelection but for the account_type array, with a separate index so the
    // two pickers do not preselect each other's choice.
    private fun accountType() {

        val dayArray = activity!!.resources.getStringArray(R.array.account_type)
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(getString(R.string.choose_account_type))
        builder.setSingleChoiceItems(dayArray, seleectedAccountPostion) { di, i ->
            seleectedAccountPostion = i
            view!!.findViewById<TextInputEditText>(R.id.accountType).setText(dayArray[i])
            di.dismiss()
        }
        builder.setNegativeButton(getString(R.string.dismusss)) { dialog, id -> dialog.cancel() }
        val dialog = builder.create()
        dialog.show()
    }

    private fun setSpinnerAdapter() {
        val adapter = ArrayAdapter.createFromResource(baseActivity!!,
                R.array.business_type,
                android.R.layout.simple_spinner_item)
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        view!!.findViewById<Spinner>(R.id.spinner).adapter = adapter
        view!!.findViewById<Spinner>(R.id.spinner).onItemSelectedListener = this
    }

    override fun onNothingSelected(p0: AdapterView<*>?) {

    }

    override fun onItemSelected(adapterViews: AdapterView<*>?, view: View?, i: Int, l: Long) {
        val item = adapterViews?.getItemAtPosition(i).toString()
    }



    private fun setHeader() {

        backTv.setOnClickListener { baseActivity!!.onBackPressed() }


        // The line is built as the plain prefix plus a space, then the clickable terms text is
        // appended after it.
        var textViewTC = view!!.findViewById<TextView>(R.id.tvTermsAndCondition)
        textViewTC.text = getString(R.string.iam_agree_to_the).plus(" ")
        val ss2 = SpannableString(getString(R.string.terms_conditions))
        val clickableSpan2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // When preventMultipleClicks returns false the tap is dropped, so rapid repeated
                // taps do not open several web views.
                if (!Utils.preventMultipleClicks()) {
                    return
                }
                Dependencies.getConfig(baseActivity!!).domainString
                // WebViewActivity receives the page address, the screen title and the isTNC flag
                // as extras.
                val intent = Intent(baseActivity!!, WebViewActivity::class.java).apply { putExtra("url_webview", "https://razorpay.com/terms/");putExtra("header_webview", getString(R.string.terms_conditions)); putExtra("isTNC", true) }
                startActivity(intent)
                baseActivity!!.overridePendingTransition(R.anim.right_in, R.anim.left_out)
            }

            // Draws the link in the accent colour and removes the default underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(baseActivity!!, R.color.colorAccent)
                ds.isUnderlineText = false
            }
        }
        // The span covers the whole terms string, so any character of it opens the page.
        ss2.setSpan(clickableSpan2, 0, ss2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        view!!.findViewById<TextView>(R.id.tvTermsAndCondition).movementMethod = LinkMovementMethod.getInstance()
        // Appending rather than setting text keeps the prefix written above in front of the link.
        view!!.findViewById<TextView>(R.id.tvTermsAndCondition).append(ss2)

    }
}

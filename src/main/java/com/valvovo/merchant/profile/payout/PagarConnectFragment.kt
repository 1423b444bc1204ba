/*
 * Collects bank payout details from a form and sends them to the server to connect a Pagar payout
 * account. onCreateView inflates the layout, and onViewCreated wires the back arrow and the save
 * button. The save button runs checkValidation, which reads eight text fields and stops at the
 * first empty one with a toast. When all eight are filled, it sends them as named parameters along
 * with the base fragment's header values. A success shows the server's message and pops the
 * screen, while a failure only toasts the error.
 */
package com.valvovo.merchant.profile.payout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

class PagarConnectFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pagar_connect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back arrow hands off to the host activity's back handling, the same step the success
        // callback takes after a save.
        view.findViewById<ImageView>(R.id.backTv).setOnClickListener {
            activity!!.onBackPressed()
        }
        view.findViewById<Button>(R.id.saveBTT).setOnClickListener {
            checkValidation()
        }
    }

    /**
     * Every field is trimmed before it is checked, so a field holding only spaces counts as empty.
     * The checks run in a fixed order and report only the first gap: with both account number and
     * agency blank, only the account number message appears.
     */
    private fun checkValidation() {
        val bankAccountNumber = view!!.findViewById<EditText>(R.id.edBankNumber).text.toString().trim()
        val agency = view!!.findViewById<EditText>(R.id.edAgency).text.toString().trim()
        val agencyDV = view!!.findViewById<EditText>(R.id.edAgencyDV).text.toString().trim()
        val bankCode = view!!.findViewById<EditText>(R.id.edBankCode).text.toString().trim()
        // The value read from edAccountDigitOBS is the check digit that is sent below under the
        // key conta_dv.
        val accountCheckDigit = view!!.findViewById<EditText>(R.id.edAccountDigitOBS).text.toString().trim()
        val fullCompanyName = view!!.findViewById<EditText>(R.id.edFullName).text.toString().trim()
        val documentNumber = view!!.findViewById<EditText>(R.id.edDocumentNumber).text.toString().trim()
        val conta = view!!.findViewById<EditText>(R.id.edConta).text.toString().trim()
        if (bankAccountNumber.isEmpty())
            showToast(getString(R.string.please_enter_bank_account_number))
        else if (agency.isEmpty())
            showToast(getString(R.string.please_enter_agency))
        else if (agencyDV.isEmpty())
            showToast(getString(R.string.please_enter_agency_dv))
        else if (bankCode.isEmpty())
            showToast(getString(R.string.please_enter_bank_code))
        else if (accountCheckDigit.isEmpty())
            showToast(getString(R.string.please_enter_account_check_digit_obs))
        else if (fullCompanyName.isEmpty())
            showToast(getString(R.string.please_enter_full_name_or_company_name))
        else if (documentNumber.isEmpty())
            showToast(getString(R.string.please_enter_document_number))
        else if (conta.isEmpty())
            showToast(getString(R.string.please_enter_conta))
        else {
            // The request keys differ from the local names: the check digit goes out as conta_dv
            // and the full name or company name as cool_name. Each value is the trimmed string
            // that passed the checks above.
            val commonParams = CommonParams.Builder()
                .add("account", bankAccountNumber)
                .add("agency", agency)
                .add("agency_dv", agencyDV)
                .add("bank_code", bankCode)
                .add("conta_dv", accountCheckDigit)
                .add("cool_name", fullCompanyName)
                .add("document_number", documentNumber)
                .add("conta", conta)
                .build()
            // The call is asynchronous and each save tap sends a new request. activity is
            // force-unwrapped here and in the failure callback, so a failure that arrives after the
            // fragment is detached throws.
            RestClient.getApiInterface(activity!!).connectPagar(
                commonParams.map,
                getHeaderValues()
            ).enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                override fun success(t: BaseModel) {
                    showToast(t.message)

                    // Here activity is null-checked, so a success that arrives after the fragment
                    // has left its activity shows the toast but skips the back navigation.
                    activity?.onBackPressed()
                }

                override fun failure(error: APIError) {
                    // On failure the screen stays open with every entry intact, so the user can
                    // correct the fields and tap save again.
                    Utils.showToast(activity!!, error.message)
                }

            })
        }
    }

}

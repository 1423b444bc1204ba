/*
 * Connects a Payfast payout account by sending a single merchant ID to the server. It follows the
 * same flow as the Pagar form: inflate the layout, wire the back and save buttons, check the
 * input, then enqueue the request. Success shows the server's message and leaves the screen, while
 * failure only toasts the error.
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

class PayfastConnectFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_payfast_connect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.backTv).setOnClickListener {
            baseActivity!!.onBackPressed()
        }
        view.findViewById<Button>(R.id.saveBT).setOnClickListener {
            checkData()
        }
    }

    /**
     * The ID is trimmed first, so an entry of only spaces is rejected with the toast and no
     * request is sent.
     */
    private fun checkData() {
        val payfastId = view!!.findViewById<EditText>(R.id.edPayfastId).text.toString().trim()
        if (payfastId.isEmpty())
            showToast(getString(R.string.please_enter_payfast_id))
        else {
            val commonParams = CommonParams.Builder()
                .add("payfast_merchant_id", payfastId)
                .build()
            // The ID goes out under the key payfast_merchant_id with the base fragment's header
            // values. Each tap on save enqueues a separate asynchronous request.
            RestClient.getApiInterface(activity!!)
                    .connectPayfast(commonParams.map,
                        getHeaderValues()
                    ).enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                        override fun success(t: BaseModel) {
                            showToast(t.message)
                            // Here activity is null-checked, so a success that arrives after
                            // detachment skips the back navigation.
                            activity?.onBackPressed()
                        }

                        override fun failure(error: APIError) {
                            // On failure the user stays on the form with the ID still entered and
                            // can retry.
                            Utils.showToast(activity!!, error.message)
                        }

                    })
        }
    }
}

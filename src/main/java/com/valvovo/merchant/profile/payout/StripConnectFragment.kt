/*
 * Collects Stripe payout account details in a form, validates them in a fixed order, and submits
 * them with the device's IP address through the connect API. A single-choice dialog fills the
 * business type field and remembers the chosen index between openings. The remote config flag
 * showStripeRouting decides whether the routing number field is shown, required and sent. On
 * success the server message is shown and the screen closes; on failure only the error message is
 * shown.
 */
package com.valvovo.merchant.profile.payout

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputEditText
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

import kotlinx.android.synthetic.main.fragment_strip_connect.*

import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

class StripConnectFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The synthetic view properties used in onViewCreated resolve against this inflated
        // layout, so they are only usable after this returns.
        return inflater.inflate(R.layout.fragment_strip_connect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backTv.setOnClickListener { baseActivity!!.onBackPressed() }
        saveBTT.setOnClickListener { checkValidation() }


        businessTypeET.setOnClickListener { openBusinessType() }
    }

    /**
     * Starts at -1 so the dialog opens with no item checked; afterwards it holds the last chosen
     * index so reopening shows that choice checked.
     */
    private var seleectedPostion = -1
    private fun openBusinessType() {
        val activity = this.activity!!
        val dayArray = activity.resources.getStringArray(R.array.strip_busniess_type)
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.choose_busniess_type))
        // Choosing an item stores its index, copies the label into the field and closes the dialog
        // at once, so no confirm button is needed.
        builder.setSingleChoiceItems(dayArray, seleectedPostion) { dialog, which ->
            seleectedPostion = which
            businessTypeET.setText(dayArray[which])
            dialog.dismiss()

        }
        builder.setNegativeButton(
            getString(R.string.dismusss)
        ) { dialog, _ ->
            dialog.cancel()

        }
        val alertDialog = builder.create()
        alertDialog.show()

        // Routing field visibility is refreshed from config each time this dialog opens.
        if (Dependencies.getConfig(baseActivity!!).showStripeRouting)
            routingNumberET.visibility = View.VISIBLE
        else
            routingNumberET.visibility = View.GONE


    }

    private fun checkValidation() {

        val accountHolderName = businessNameET.text.toString().trim()
        val email = emailET.text.toString().trim()
        val accountNumber = accountET.text.toString().trim()
        // The displayed label is lowercased before being sent as account_holder_type.
        val accountHolderType = businessTypeET.text.toString().trim().toLowerCase()
        val routingNumber = routingNumberET.text.toString().trim()




        // Checks run top to bottom and only the first failing one shows a toast; the request is
        // sent only when every check passes.
        if (accountHolderName.isEmpty()) {
            val string = getString(R.string.please_enter_name)
            showToast(string)
        } else if (email.isEmpty()) {
            val string = getString(R.string.please_enter_email)
            showToast(string)
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            val string = getString(R.string.email_field_invalid)
            showToast(string)
        } else if (accountNumber.isEmpty()) {
            val string = getString(R.string.please_enter_account_number)
            showToast(string)
        } else if (accountNumber.length < 5) {
            val string = getString(R.string.please_enter_valid_account_number)
            showToast(string)
        } else if (accountHolderType.isEmpty()) {
            val string = getString(R.string.please_enter_business_type)
            showToast(string)
        } else if (Dependencies.getConfig(baseActivity!!).showStripeRouting && routingNumber.isEmpty()) {
            val string = getString(R.string.please_enter_routingnumber)
            showToast(string)
        } else {
            // Takes the first non-loopback IPv4 address found, or an empty string when none is
            // found.
            val ipAddress = getIPAddress(true)
            val params = CommonParams.Builder()
                .add("account_number", accountNumber)
                .add("email", email)
                .add("account_holder_name", accountHolderName)
                .add("account_holder_type", accountHolderType)
                .add("ip", ipAddress)
                .build()



            if (Dependencies.getConfig(baseActivity!!).showStripeRouting)
                // The routing number is added to the built map directly, so it is sent only under
                // the same flag that made it required.
                params.map["routing_number"] = routingNumber


            RestClient.getApiInterface(activity!!)
                .connectStrip(params.map, headerValues)
                .enqueue(object : ResponseResolver<BaseModel>(
                    activity!!, true, true
                ) {
                    override fun success(t: BaseModel) {
                        // On success the server message is shown and the fragment closes by going
                        // back.
                        showToast(t.message)
                        activity?.onBackPressed()
                    }

                    override fun failure(error: APIError) {
                        Utils.showToast(activity!!, error.getMessage())
                    }

                })


        }


    }

    /**
     * Walks every network interface and address in enumeration order and returns the first
     * non-loopback address of the requested family.
     */
    fun getIPAddress(useIPv4: Boolean): String {
        try {
            val interfaces: List<NetworkInterface> =
                Collections.list(NetworkInterface.getNetworkInterfaces())
            for (intf in interfaces) {
                val addrs: List<InetAddress> = Collections.list(intf.inetAddresses)
                for (addr in addrs) {
                    if (!addr.isLoopbackAddress) {
                        val sAddr = addr.hostAddress
                        val isIPv4 = sAddr.indexOf(':') < 0
                        if (useIPv4) {
                            if (isIPv4) return sAddr
                        } else {
                            if (!isIPv4) {
                                val delim = sAddr.indexOf('%') // drop IPv6 zone index suffix
                                // For "fe80::1%wlan0" the cut at '%' gives "fe80::1", which is
                                // returned as "FE80::1".
                                return if (delim < 0) sAddr.uppercase(
                                    Locale.getDefault()
                                ) else sAddr.substring(
                                    0,
                                    delim
                                ).uppercase(Locale.getDefault())
                            }
                        }
                    }
                }
            }
        } catch (ignored: java.lang.Exception) {
        } // exceptions are ignored
        // Reached when no matching address exists or an exception was swallowed, so callers get an
        // empty string rather than an error.
        return ""
    }

}

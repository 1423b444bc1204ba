/*
 * Lets the user change their password and toggle whether each of the two password fields is
 * masked. onViewCreated wires the back title, the continue button and two view/hide labels.
 * changePassword validates the input locally first. It then posts the old and new passwords with
 * headerValues. On success it stores the access_token from the response in the saved customer
 * info, and for status 200 it also calls Utils.intinHippo, shows a toast and goes back. showHide
 * and showHideCurrent keep no field of their own; the text of each label is their only state.
 */
package com.valvovo.merchant.profile

import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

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

import org.json.JSONObject

class ChangePasswordFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val continueBT = requireView().findViewById<Button>(R.id.continueBT)
        val viewHideTV = requireView().findViewById<TextView>(R.id.viewHideTV)
        val viewHideCurrentTV = requireView().findViewById<TextView>(R.id.viewHideCurrentTV)
        requireView().findViewById<TextView>(R.id.backortitileTV).setOnClickListener( object :
            View.OnClickListener {
            override fun onClick(v: View) {
                activity!!.onBackPressed()
            }

        })

        continueBT.setOnClickListener( object :
            View.OnClickListener {
            override fun onClick(v: View) {
                changePassword()

            }

        })
        viewHideTV.setOnClickListener( object : View.OnClickListener {
            override fun onClick(v: View) {
                showHide()
            }

        })
        viewHideCurrentTV.setOnClickListener( object : View.OnClickListener {
            override fun onClick(v: View) {
                showHideCurrent()
            }

        })

    }

    /**
     * The checks run in order and stop at the first one that fails, so only one toast appears. For
     * example, if both fields are empty, only the old-password message is shown.
     */
    private fun changePassword() {
        val oldPassword = requireView().findViewById<TextInputEditText>(R.id.currentPasswordET).text.toString()
        val newPassword = requireView().findViewById<TextInputEditText>(R.id.newPasswordET). text.toString()
        if (oldPassword.isEmpty()) {
            showToast(getString(R.string.please_enter_oldpassword))
        }
        else {
            if (newPassword.isEmpty()) {
                showToast(getString(R.string.please_enter_newpassword))
            }
            else {
                // Only the length is checked: "abcde" (5 characters) is rejected and "abcdef" (6)
                // passes. Whether old and new differ is left to the server, and failure handles
                // that reply.
                if (newPassword.length < 6) {
                    showToast(getString(R.string.valid_password))
                }
                else {
                    var commonParams : CommonParams
                    commonParams = CommonParams.Builder()
                        .add(
                            "old_password",
                            oldPassword
                        )
                        .add(
                            "new_password",
                            newPassword
                        )
                        .build()
                    // Captured once, so the success callback uses this activity even after the
                    // fragment detaches. The activity!! passed to the ResponseResolver on the next
                    // lines runs now, at enqueue time.
                    val act = activity!!
                    val call = RestClient.getApiInterface(act).changepassword(commonParams.map, headerValues)
                    call.enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                        override fun success(response: BaseModel) {
                            // The token is saved before the status is checked. A success callback
                            // with a status other than 200 still stores the new access_token, but
                            // it shows no toast and stays on this screen.
                            val middleTokenJson = JSONObject(response.data.toString())
                            // The cached customer info is changed in place and then written back.
                            // Both it and its data must be non-null or the !! throws.
                            var data = Dependencies.getCustomerInfo(act)
                            data!!.data!!.accessToken = middleTokenJson.getString("access_token")
                            Utils.saveCustomerInfo(act, data!!)
                            if (response.status == 200) {
                                // This call runs whether or not the fragment is still attached.
                                // Only the toast and the navigation below are guarded by isAdded.
                                Utils.intinHippo(act)
                                if (isAdded) {
                                    showToast(getString(R.string.successfully_change))
                                    baseActivity!!.onBackPressed()
                                }
                            }
                        }
                        // Returns early when the fragment is detached, because getString and the
                        // toast below need an attached fragment.
                        override fun failure(error: APIError) {
                            if (!isAdded) return
                            // Matches the server's exact English text to show the localized
                            // message instead. Any other text, including a reworded version of
                            // this one, falls through to the raw message.
                            if (error.getMessage() == "Old and new password can't be same") {
                                showToast(getString(R.string.old_and_new_password_cant_be_same))
                            }
                            else
                            showToast(error.message)
                        }
                    })
                }
            }
        }

    }

    /**
     * When the label reads the view string, the field is masked, so this unmasks it and changes
     * the label to hide. Otherwise it masks the field again. A label matching neither string takes
     * the else branch and masks.
     */
    private fun showHide() {
        var etPass = requireView().findViewById<TextInputEditText>(R.id.newPasswordET)
        val viewHideTV = requireView().findViewById<TextView>(R.id.viewHideTV)
        if (viewHideTV.text == getString(R.string.view)) {
            viewHideTV.text = getString(R.string.hide)
            etPass = requireView().findViewById<TextInputEditText>(R.id.newPasswordET)
            // A null transformation shows plain text. setSelection then places the cursor at the
            // end of the current text.
            etPass.transformationMethod = null
            requireView().findViewById<TextInputEditText>(R.id.newPasswordET).setSelection(requireView().findViewById<TextInputEditText>(R.id.newPasswordET).text!!.length)
        }
        else {
            viewHideTV.text = getString(R.string.view)
            etPass = requireView().findViewById<TextInputEditText>(R.id.newPasswordET)
            // A new PasswordTransformationMethod masks the characters again.
            etPass.transformationMethod =  PasswordTransformationMethod()
            requireView().findViewById<TextInputEditText>(R.id.newPasswordET).setSelection(requireView().findViewById<TextInputEditText>(R.id.newPasswordET).text!!.length)
        }
    }
    /**
     * Same label-driven toggle as showHide, applied to the current-password field and its own
     * label.
     */
    private fun showHideCurrent() {
        var etPass = requireView().findViewById<TextInputEditText>(R.id.currentPasswordET)
        val viewHideTV = requireView().findViewById<TextView>(R.id.viewHideCurrentTV)
        if (viewHideTV.text == getString(R.string.view)) {
            viewHideTV.text = getString(R.string.hide)
            etPass = requireView().findViewById<TextInputEditText>(R.id.currentPasswordET)
            etPass.transformationMethod = null
            requireView().findViewById<TextInputEditText>(R.id.currentPasswordET).setSelection(requireView().findViewById<TextInputEditText>(R.id.currentPasswordET).text!!.length)
        }
        else {
            viewHideTV.text = getString(R.string.view)
            etPass = requireView().findViewById<TextInputEditText>(R.id.currentPasswordET)
            etPass.transformationMethod =  PasswordTransformationMethod()
            requireView().findViewById<TextInputEditText>(R.id.currentPasswordET).setSelection(requireView().findViewById<TextInputEditText>(R.id.currentPasswordET).text!!.length)
        }
    }

}

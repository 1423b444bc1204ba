/*
 * A bottom sheet that collects an email address and a notification switch, then posts them through
 * addEmails with the header values of the hosting BaseActivity. When the response has status 200,
 * it builds a confirmed SettingModule and passes it to the callback before dismissing. The
 * callback lives in the companion object, so every instance shares it and it stays set until it is
 * replaced. Both registerCallBack and setCallBack write it. The host activity must be a
 * BaseActivity because of the casts. The keyboard is shown when the sheet opens and hidden on
 * cancel, on success and on dismiss.
 */
package com.valvovo.merchant.profile

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.SettingModule
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseActivity
import java.util.Locale

class AddEmailFragment : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_email, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogThemeLargerHight
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This reads the saved locale code and applies it with Utils.forceLocale before any of the
        // listeners below use getString.
        val local=Dependencies.getLocale(this.activity!!)
        val locale = Locale(local)
        Utils.forceLocale(activity!!,locale)

        requireView().findViewById<ImageView>(R.id.cancel).setOnClickListener {

            (activity as BaseActivity).hideSoftKeyboard(activity!!)
            dismiss()
        }
        requireView().findViewById<Button>(R.id.sendLinkBT).setOnClickListener {

            val email = (requireView().findViewById<TextInputEditText>(R.id.emailET)).text.toString()

            // Only an empty field is rejected. A value of only spaces such as "   " is not empty,
            // so it is sent to the API unchanged.
            if (email.isEmpty()) {
                Toast.makeText(activity!!, getString(R.string.enter_your_email_id), Toast.LENGTH_LONG).show()
            } else {
                addemail(email)
            }

        }

        requireView().findViewById<TextInputEditText>(R.id.emailET).requestFocus()
        Utils.showKeyBoard(activity!!)
    }

    private fun addemail(email: String) {
        val builder = CommonParams.Builder()
        builder.add("email", email)
        // The switch state is sent as the number 1 or 0 under "send_notifications".
        if ((requireView().findViewById<SwitchCompat>(R.id.isNotificationSW)).isChecked) {
            builder.add("send_notifications", 1)
        } else {
            builder.add("send_notifications", 0)
        }

        val params = RestClient.getApiInterface(activity!!).addEmails(builder.map, (activity as BaseActivity).headerValues)
        params.enqueue(object : ResponseResolver<BaseModel>(this!!.activity!!, true, true) {
            override fun success(baseModel: BaseModel) {
                // For any other status, nothing happens: the sheet stays open and no toast is
                // shown.
                if (baseModel.status == 200) {
                    Utils.hideSoftKeyboard(activity!!)
                    val module = SettingModule()
                    module.address = email
                    module.confirmed = true
                    // The switch is read again when the response arrives, not when the request was
                    // sent. The stored value is therefore whatever the switch shows at that
                    // moment.
                    val value = (requireView().findViewById<SwitchCompat>(R.id.isNotificationSW)).isChecked
                    module.sendNotifications = value
                    Utils.hideSoftKeyboard(activity!!)
                    // If no callback has been registered, a successful request neither reports the
                    // result nor dismisses the sheet.
                    if(addedcallBack!=null){
                        addedcallBack!!.emailAdded(module)
                        dismiss()
                    }

                }
            }

            override fun failure(error: APIError) {
                (activity as BaseActivity).showToast(error.message)
            }
        })
    }


    override fun onDismiss(dialog: DialogInterface) {
        // The keyboard is hidden for every dismissal, including a swipe-down, which does not pass
        // through the cancel button's handler.
        Utils.hideSoftKeyboard(activity!!)
        super.onDismiss(dialog)
    }

    companion object {
        /**
         * This is a single static slot shared by all AddEmailFragment instances. Registering a
         * callback from one caller replaces any callback set earlier.
         */
        var addedcallBack: addEmailCallBack? = null

        fun setCallBack(callBack: addEmailCallBack) {
            AddEmailFragment.addedcallBack=callBack
        }


    }

    /**
     * The host implements this interface to receive the new email entry, built with address,
     * confirmed set to true and the notification choice.
     */
    interface addEmailCallBack {
        fun emailAdded(account: SettingModule)
    }

    /**
     * This instance method only forwards to the companion setter, so the callback it sets is still
     * shared by every instance.
     */
    fun registerCallBack(callBack: addEmailCallBack) {
        setCallBack(callBack)
    }
}

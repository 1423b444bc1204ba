/*
 * Builds the merchant's account settings screen from the stored app config and customer info, then
 * loads the notification email list from the server. onViewCreated decides which sections are
 * visible (language, calendar, Zoom/Daily), restores switch states and wires the click and switch
 * listeners. onClick then sends each tap to a dialog, a child fragment or an activity. The
 * fragment shares emailList with the AccountEmailAdapter it creates, passing itself to that
 * adapter, and deleteEmilaDialog and notificationOnOff act on that adapter's rows. Toggle results
 * are kept in Prefs, and the calendar state in the saved customer info, so both survive until the
 * screen is next built.
 */
package com.valvovo.merchant.profile

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eltabex.HippoConfig
import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.SettingModule
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerData
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Prefs
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.adapter.AccountEmailAdapter
import com.valvovo.merchant.appdata.AppManager
import com.valvovo.merchant.appdata.Codes
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.listeners.DialogButtonCallBack
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment
import com.talreRix.login.EmailConfirmationFragment
import java.util.Locale

@Suppress("DEPRECATION", "NAME_SHADOWING")
class SettingFragment : BaseFragment() , View.OnClickListener {
    /**
     * Backing list for the email RecyclerView, and the same reference is handed to
     * AccountEmailAdapter. getAllEmails clears and refills it, the add-email callback appends to
     * it and the delete dialog removes from it, so every change here must be followed by an
     * adapter notification.
     */
    var emailList                                   = ArrayList<SettingModule>()
    /**
     * Only created when a fetch returns at least one email or when the first email is added, which
     * is why onClick checks isInitialized before using it.
     */
    private lateinit var emailAdapter               : AccountEmailAdapter
    private lateinit var prefs          : Prefs

    private lateinit var appConfig                  : AppConfig
    /**
     * Read once in onViewCreated. Later calendar changes re-read and re-save the customer info
     * through Dependencies instead of updating this field.
     */
    private var userData                            : CustomerModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Utils.hideSoftKeyboard(baseActivity!!)
        prefs = Prefs.with(baseActivity!!)
        appConfig                   = Dependencies.getConfig(baseActivity!!)
        // The sentence is built as first string, a space, the config's bookings label, a space,
        // then the second string.
        requireView().findViewById<TextView>(R.id.tvConnectGoogleCalender).text =
            this@SettingFragment.getString(R.string.connect_google_calendar_to_get_scheduled_) + " " + appConfig!!.bookingsLabel + " " + this@SettingFragment.getString(
            R.string._set_your_avialability_and_work_at_your_suitable_date_and_time)
        // The !! uses of userData!!.data below assume a saved customer record with non-null data,
        // and throw if there is none.
        userData                    = Dependencies.getCustomerInfo(baseActivity!!)

        val emailRV = requireView().findViewById<RecyclerView>(R.id.emailRV)
        emailRV.layoutManager       = LinearLayoutManager(baseActivity!!, RecyclerView.VERTICAL, false)
        // Turns off the list's own nested scrolling so the list and its parent layout scroll as
        // one.
        emailRV.isNestedScrollingEnabled    = false
        emailRV.setHasFixedSize(false)

        requireView().findViewById<TextView>(R.id.languageTV).text   = Dependencies.getStringLocale(baseActivity!!)
        requireView().findViewById<TextView>(R.id.currencySymbolTV).text= Dependencies.getCurrency(baseActivity!!)

        /*
         * Clicks listeners
         */
        Utils.setOnClickListener(this,
                requireView().findViewById<TextView>(R.id.backortitileTV),
                requireView().findViewById<TextView>(R.id.addEmialTV),
                requireView().findViewById<TextView>(R.id.changePasswordTV),
                requireView().findViewById<TextView>(R.id.languageTV),
                requireView().findViewById<TextView>(R.id.currencyTV),
                requireView().findViewById<TextView>(R.id.notificationPreTV),
                requireView().findViewById<TextView>(R.id.canelnderDisconnectTV),
                requireView().findViewById<TextView>(R.id.canelnderConnectTV),
                requireView().findViewById<TextView>(R.id.deleteAccountTV))
        // The request is asynchronous, so the list and the calendar email label fill in after the
        // rest of this method has run.
        getAllEmails()

        // The language row and its divider line are always shown or hidden together.
        // isMultilingual!! throws if the config leaves it null.
        if (Dependencies.getConfig(baseActivity!!).isMultilingual!!)
        {
            requireView().findViewById<TextView>(R.id.languageTV).visibility               = View.VISIBLE
            requireView().findViewById<View>(R.id.lineView).visibility               = View.VISIBLE
        }
        else
        {
            requireView().findViewById<View>(R.id.lineView).visibility               = View.GONE
            requireView().findViewById<TextView>(R.id.languageTV).visibility               = View.GONE
        }

        // Three outcomes. If calendar sync is off in the config, both cards and the scheduling
        // heading are hidden. If it is on and the saved customer has calendarEnabled true, only
        // the disconnect card is shown. If it is on and calendarEnabled is false, only the connect
        // card is shown.
        if (Dependencies.getConfig(baseActivity!!).googleCalendarEnabled) {
            if (Dependencies.getCustomerInfo(baseActivity!!)!!.data!!.calendarEnabled) {
                requireView().findViewById<CardView>(R.id.canelcderEnableView).visibility       = View.GONE
                requireView().findViewById<CardView>(R.id.canelcderDissableView).visibility       = View.VISIBLE
            } else {
                requireView().findViewById<CardView>(R.id.canelcderEnableView).visibility       = View.VISIBLE
                requireView().findViewById<CardView>(R.id.canelcderDissableView).visibility       = View.GONE
            }
        } else {
            requireView().findViewById<CardView>(R.id.canelcderEnableView).visibility = View.GONE
            requireView().findViewById<CardView>(R.id.canelcderDissableView).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.schedulingTV).visibility = View.GONE
        }

        // The community name is placed right after a space and directly before the second string,
        // with no space between them.
        requireView().findViewById<TextView>(R.id.deletetext).text = this@SettingFragment.getString(
            R.string.delete_accpunt_text_first) + " " +Dependencies.getConfig(baseActivity!!).communityCustomizations!!.name  + this@SettingFragment.getString(
            R.string.delete_accpunt_text)


        // When marketPlaceType is 2, the whole calendar block is hidden, whatever the checks above
        // decided.
        if (Dependencies.getConfig(this.baseActivity!!).marketPlaceType == 2) {
            requireView().findViewById<LinearLayout>(R.id.calenderLL).visibility =View.GONE
        }

        // Switches start from the server flags on the customer record. The saved prefs below are
        // applied afterwards, so a stored toggle result wins. For example, a server flag of true
        // with "zoomtoggle" saved as false leaves the switch unchecked.
        if (userData!!.data!!.allowZoomForAppointments) {
            requireView().findViewById<Switch>(R.id.isZoomSW).isChecked = true
        }
        if (userData!!.data!!.allowDailyForAppointments) {
            requireView().findViewById<Switch>(R.id.isDailySW).isChecked = true
        }

        if (prefs!!.contains("zoomtoggle")) {
            val isZoom = prefs!!.getBoolean("zoomtoggle",false)
            requireView().findViewById<Switch>(R.id.isZoomSW).isChecked = isZoom
        }
        if (prefs!!.contains("dailytoggle")) {
            val isDaily = prefs!!.getBoolean("dailytoggle",false)
            requireView().findViewById<Switch>(R.id.isDailySW).isChecked = isDaily
        }
        // The Zoom/Daily block appears only if at least one set of keys was added. If Zoom keys
        // are missing, the Zoom row and the vwZoom divider are hidden. Otherwise, if Daily keys
        // are missing, the Daily row and vwZoom are hidden. With both sets present, both rows
        // stay.
        if (userData!!.data!!.zoomKeysAdded || userData!!.data!!.dailykeysAdded) {
            requireView().findViewById<LinearLayout>(R.id.zoomDailyLL).visibility = View.VISIBLE
            if (!userData!!.data!!.zoomKeysAdded) {
                requireView().findViewById<RelativeLayout>(R.id.rlZoom).visibility = View.GONE
                requireView().findViewById<View>(R.id.vwZoom).visibility = View.GONE
            } else if (!userData!!.data!!.dailykeysAdded) {
                requireView().findViewById<RelativeLayout>(R.id.rlDaily).visibility = View.GONE
                requireView().findViewById<View>(R.id.vwZoom).visibility = View.GONE
            }

        }
        // Listeners are attached only after the initial isChecked assignments above, so restoring
        // state does not send a request. Each change the user makes afterwards calls the toggle
        // endpoint.
        requireView().findViewById<Switch>(R.id.isZoomSW).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(
                buttonView: CompoundButton,
                isChecked: Boolean
            ) {
                callZoomToggleApi()
            }
        })

        requireView().findViewById<Switch>(R.id.isDailySW)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(
                    buttonView: CompoundButton,
                    isChecked: Boolean
                ) {
                    callDailyToggleApi()
                }
            })

    }

    /**
     * Sends only the header values, not the switch's checked state. The allowDailyForAppointments
     * flag in the response is what gets saved.
     */
    private fun callDailyToggleApi() {
        RestClient.getApiInterface(baseActivity!!).dailyToggle(headerValues).enqueue(object : ResponseResolver<BaseModel>(baseActivity!!, true, true) {
            override fun success(baseModel: BaseModel?) {
                val userData: CustomerData            = baseModel!!.toResponseModel(CustomerData::class.java)
                // Saved under "dailytoggle", which onViewCreated reads back the next time the
                // screen is built. The switch itself is not changed from the response.
                prefs!!.save("dailytoggle",userData.allowDailyForAppointments)
            }

            override fun failure(error: APIError?) {
                showToast(error!!.message)
            }
        })
    }

    private fun callZoomToggleApi() {
        // Same flow as callDailyToggleApi, but for Zoom: the response's allowZoomForAppointments
        // is saved under "zoomtoggle".
        RestClient.getApiInterface(baseActivity!!).zoomToggle(headerValues).enqueue(object : ResponseResolver<BaseModel>(baseActivity!!, true, true) {
            override fun success(baseModel: BaseModel?) {
                val userData: CustomerData            = baseModel!!.toResponseModel(CustomerData::class.java)
                prefs!!.save("zoomtoggle",userData.allowZoomForAppointments)
            }

            override fun failure(error: APIError?) {
                showToast(error!!.message)
            }
        })
    }

    /**
     * Shows EmailConfirmationFragment as a dialog in the child fragment manager, with a
     * "ScreenType" argument of 3.
     */
    private fun goToVerifyScreen() {
        val fragmentEmailConfirmation = EmailConfirmationFragment()
        val bundle = Bundle()
        bundle.putInt("ScreenType", 3)
        fragmentEmailConfirmation.arguments = bundle
        fragmentEmailConfirmation.show(childFragmentManager,"")
    }


    /**
     * Fetches the account's notification emails as an array of SettingModule, and the optional
     * calendar email on the same response.
     */
    private fun getAllEmails()
    {
        RestClient.getApiInterface(baseActivity!!).getAllEmails(headerValues)
            .enqueue(object : ResponseResolver<BaseModel>(baseActivity!!,true,true) {
                override fun success(baseModel: BaseModel) {
                    val list:Array<SettingModule>  = baseModel.toResponseModel(Array<SettingModule>::class.java)
                    // Clearing first means a repeated fetch, such as the one after a calendar
                    // connect, replaces the list instead of adding duplicates.
                    emailList.clear()
                    if (list.isEmpty()) {
                        requireView().findViewById<RecyclerView>(R.id.emailRV).visibility = View.GONE
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.emailRV).visibility = View.VISIBLE
                        emailList.addAll(list)
                        // A new adapter is built on each non-empty response, bound to the same
                        // emailList.
                        emailAdapter                = AccountEmailAdapter(baseActivity!!, emailList, this@SettingFragment)
                        requireView().findViewById<RecyclerView>(R.id.emailRV).adapter             = emailAdapter

                    }
                    // The calendar email label is written only when the value is non-empty, so an
                    // empty value leaves the earlier text in place.
                    if (!baseModel.calendarEmail.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(R.id.calenderEmailTV).text = baseModel.calendarEmail.toString()

                    }
                }

                override fun failure(error: APIError) {
                    showToast(error.message)
                }
            })
    }

    /**
     * Asks for confirmation before removing an email. The message is the prompt string, then the
     * email, then " ?".
     */
    fun deleteEmilaDialog(email:String, postion:Int) {
        val msg =  this.getString(R.string.are_you_sure_delete_email) + email + " ?"

        val btTxt = getString(R.string.no)
        val btTxt2 = getString(R.string.delete)

        val dialogFragment = DialogBottomSheetFragment(msg,btTxt,btTxt2,object : DialogButtonCallBack
        {
            override fun onSubmit(dialogFragment: Dialog?)
            {
                dialogFragment!!.dismiss()
                // The row is removed from the list and the adapter before the server answers.
                // postion must still be a valid index in emailList at this point, or removeAt
                // throws. A failed request shows a toast, and the row is not put back.
                emailList.removeAt(postion)
                emailAdapter.notifyItemRemoved(postion)

                deleteApi(email,postion)
            }

            override fun onCancel(dialogFragment: Dialog?)
            {
                dialogFragment!!.dismiss()
            }

        },"")
        dialogFragment.show(childFragmentManager,"")
    }

    /**
     * Sends the address as the "email" field. The success handler does nothing, because the row
     * was already removed locally.
     */
    private fun deleteApi(email:String, postion:Int) {
        val params = CommonParams.Builder()
        params.add("email", email)

        RestClient.getApiInterface(baseActivity!!).deleteEmail(params.map,headerValues)
            .enqueue(object : ResponseResolver<BaseModel>(baseActivity!!,false,true) {
                override fun success(baseModel: BaseModel) {
                }
                override fun failure(error: APIError) {
                    showToast(error.message)
                }
            })
    }

    /**
     * Sends the email with "send_notifications" set to 1 when enable is true and 0 otherwise. No
     * local state changes, and a failure only shows a toast.
     */
    fun notificationOnOff(email:String,enable:Boolean) {

        val params = CommonParams.Builder()
        params.add("email", email)
        if (enable)
            params.add("send_notifications", 1)
        else
            params.add("send_notifications", 0)


        RestClient.getApiInterface(baseActivity!!).enableNotificationEmail(params.map,headerValues)
            .enqueue(object : ResponseResolver<BaseModel>(baseActivity!!,false,true) {
                override fun success(baseModel: BaseModel) {

                }
                override fun failure(error: APIError) {
                    showToast(error.message)
                }
            })
    }



    /**
     * super.onClick runs first, then the tap is routed by view id. Ids not listed here are
     * ignored.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when(view?.id) {

            R.id.backortitileTV -> baseActivity!!.onBackPressed()

            R.id.addEmialTV -> {
                val frag = AddEmailFragment()
                // The callback is registered right after show, and it appends the new account to
                // the shared list.
                frag.show(childFragmentManager,"")
                frag.registerCallBack(object : AddEmailFragment.addEmailCallBack{
                    override fun emailAdded(account: SettingModule) {
                        emailList.add(account)
                        // If no earlier fetch returned emails, there is no adapter yet, so one is
                        // created and bound here.
                        if (!this@SettingFragment::emailAdapter.isInitialized) {
                            emailAdapter = AccountEmailAdapter(baseActivity!!, emailList, this@SettingFragment)
                            requireView().findViewById<RecyclerView>(R.id.emailRV).adapter = emailAdapter
                        }
                        // The list may have been hidden by an empty fetch, so it is made visible
                        // again before the adapter is refreshed.
                        requireView().findViewById<RecyclerView>(R.id.emailRV).visibility = View.VISIBLE
                        emailAdapter.notifyData(emailList)
                    }
                })
            }

            // These three screens are all placed into R.id.frame_otherProfile.
            R.id.changePasswordTV -> replaceFragment(ChangePasswordFragment(), R.id.frame_otherProfile, true)

            R.id.languageTV ->
            {
                replaceFragment(ChangeLanguageFragment(), R.id.frame_otherProfile, true)
            }

            R.id.notificationPreTV ->
            {
                replaceFragment(NotificationSettingFragment(), R.id.frame_otherProfile, true)
            }

            R.id.currencyTV ->
            {
                // Despite the method name, this opens the currency screen. The result returns to
                // onActivityResult under Keys.SCREEN_TYPES.CURRENCY.
                openLanguageFragment()
            }

            R.id.canelnderConnectTV ->
            {
                goToCalenderEnalble(requireView().findViewById<TextView>(R.id.canelnderConnectTV))
            }

            R.id.canelnderDisconnectTV ->
            {
               /*
                * To disconnect with google calender
                */
                val msg = this.getString(R.string.disconnect_google_calender)
                val btTxt = getString(R.string.no)
                val btTxt2 = getString(R.string.yes_text)

                // Disconnecting calls the server before the dialog is dismissed. The cards and the
                // saved flag change only when the request succeeds.
                val dialogFragment = DialogBottomSheetFragment(msg,btTxt,btTxt2,object : DialogButtonCallBack
                {
                    override fun onSubmit(dialogFragment: Dialog?)
                    {
                        goToCalenderDisable()
                        dialogFragment!!.dismiss()
                    }

                    override fun onCancel(dialogFragment: Dialog?)
                    {
                        dialogFragment!!.dismiss()
                    }

                },"")
                dialogFragment.show(childFragmentManager,"")
            }

           R.id.deleteAccountTV -> {
               deleteAccountDialog()

           }
        }
    }

    /**
     * Puts the same CURRENCY constant in the bundle and uses it as the request code. Its use as
     * the request code lets the CURRENCY branch of onActivityResult recognise the result.
     */
    private fun openLanguageFragment() {
        val bundle = Bundle()
        bundle.putString("fragment", "currency")
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.CURRENCY)
        Transition.transitForResult(baseActivity!!, OtherProfileScreenActivity::class.java, Keys.SCREEN_TYPES.CURRENCY,bundle, false)
    }


    /**
     * Shows a No/Yes bottom sheet. Only Yes dismisses it and goes on to delete the account.
     */
    private fun deleteAccountDialog()
    {
        val msg = this.getString(R.string.delete_account_alert)
        val btTxt = this.getString(R.string.no)
        val btTxt2 = this.getString(R.string.yes_text)
        val dialogFragment = DialogBottomSheetFragment(msg, btTxt, btTxt2,object : DialogButtonCallBack {
            override fun onSubmit(dialogFragment: Dialog?) {
                dialogFragment!!.dismiss()
                deleteAccountApi()
            }

            override fun onCancel(dialogFragment: Dialog?) {
                dialogFragment!!.dismiss()
            }
        },"")
        dialogFragment.show(childFragmentManager,"")
    }

    private fun deleteAccountApi() {
        // The Hippo logout runs before the delete request is sent, so it happens whether or not
        // the deletion succeeds.
        HippoConfig.getInstance().logoutHippo(activity);
        RestClient.getApiInterface(baseActivity!!).deleteAccount(headerValues)
            .enqueue(object : ResponseResolver<BaseModel>(baseActivity!!,true,true) {
                // On success the session is invalidated through AppManager, then the server's
                // message is shown.
                override fun success(baseModel: BaseModel) {
                    (AppManager.getInstance()).invalidateSession(baseActivity!!, false)
                    showToast(baseModel.message)
                }

                override fun failure(error: APIError) {
                    showToast(error.message)
                }
            })
    }

    /**
     * On success, the connect card is shown again and calendarEnabled is saved as false. The next
     * onViewCreated then picks the connect card.
     */
    private fun goToCalenderDisable()
    {
        RestClient.getApiInterface(baseActivity!!).disconnectCalender( headerValues)
            .enqueue(object : ResponseResolver<BaseModel>(baseActivity!!,true,true) {
                override fun success(baseModel: BaseModel) {
                    requireView().findViewById<CardView>(R.id.canelcderEnableView).visibility          = View.VISIBLE
                    requireView().findViewById<CardView>(R.id.canelcderDissableView).visibility          = View.GONE
                    val customerModel:CustomerModel = Dependencies.getCustomerInfo(activity!!)!!
                    customerModel.data!!.calendarEnabled = false
                    Dependencies.saveCustomerInfo(activity!!, customerModel)
                }
                override fun failure(error: APIError) {
                    showToast(error.message)
                }
            })
    }

    /**
     * Request code OPEN_CANLENDER_CONNECTION is handled as the result of the calendar-connect flow. Only RESULT_OK is
     * treated as a successful connection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // On a calendar connect, the stored locale is applied again before the UI is updated.
        // calendarEnabled is then saved as true and the cards are swapped, mirroring
        // goToCalenderDisable.
        super.onActivityResult(requestCode, resultCode, data)
        if (Codes.Request.OPEN_CANLENDER_CONNECTION == requestCode && resultCode == Activity.RESULT_OK)
        {
            val msg = this.getString(R.string.google_calender_successfully_enable)
            showToast(msg)

            val locale              = Dependencies.getLocale(baseActivity!!)
            // Builds a Locale from the stored locale value so that Utils.forceLocale can apply it
            // to the activity.
            val myLocale            = Locale(locale)
            Utils.forceLocale(baseActivity!!, myLocale)

            val customerModel:CustomerModel = Dependencies.getCustomerInfo(baseActivity!!)!!
            customerModel.data!!.calendarEnabled = true
            Dependencies.saveCustomerInfo(baseActivity!!, customerModel)

            requireView().findViewById<CardView>(R.id.canelcderEnableView).visibility          = View.GONE
            requireView().findViewById<CardView>(R.id.canelcderDissableView).visibility          = View.VISIBLE

            // Fetches again so the calendar email label and the email list reflect the new
            // connection.
            getAllEmails()
        }
        else if (Keys.SCREEN_TYPES.CURRENCY == requestCode)
        {
            // Only RESULT_OK refreshes the currency label here. onResume also re-reads it.
            if (resultCode == Activity.RESULT_OK)
            {
                requireView().findViewById<TextView>(R.id.currencySymbolTV).text = Dependencies.getCurrency(baseActivity!!)
            }
       }
    }

    /**
     * Re-reads the currency on every resume, so the label stays current even when no OK result
     * arrives.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<TextView>(R.id.currencySymbolTV).text = Dependencies.getCurrency(baseActivity!!)

    }
}

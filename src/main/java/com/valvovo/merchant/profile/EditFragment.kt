/*
 * Fills four text fields from the profile the server returns, refuses to save a blank display
 * name, and sends all four fields back inside an "expert" object. Loading starts as soon as the
 * view exists. A successful save stores the returned data as the customer info, shows the server's
 * message and leaves the screen through back navigation. Failures of either request are shown as a
 * toast.
 */
package com.valvovo.merchant.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.ProfileWithCustomFields
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerData
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

import org.json.JSONObject

/**
 * The expert's own profile fields, loaded with getProfile and saved with updateProfile; the saved
 * profile replaces the stored customer info, so the profile tab shows it on return.
 */
class EditFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvHeading).text = getString(R.string.edit_profile)
        // Back leaves through the activity, the same path a successful save takes.
        requireView().findViewById<RelativeLayout>(R.id.llBack).setOnClickListener { activity!!.onBackPressed() }
        requireView().findViewById<Button>(R.id.saveBT).setOnClickListener { updateProfile() }
        // This runs on every view creation, so returning to this fragment reloads the server's
        // values over any unsaved edits.
        getProfile()
    }

    private fun getProfile() {
        RestClient.getApiInterface(activity!!).getProfile(getHeaderValues())
            .enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                override fun success(baseModel: BaseModel) {
                    // The reply can arrive after the view has been destroyed; there are then no
                    // fields to fill, and requireView would throw.
                    if (view == null) return
                    val profile = baseModel.toResponseModel(ProfileWithCustomFields::class.java)
                    requireView().findViewById<EditText>(R.id.givenNameET).setText(profile.givenName)
                    requireView().findViewById<EditText>(R.id.familyNameET).setText(profile.familyName)
                    requireView().findViewById<EditText>(R.id.displayNameET).setText(profile.displayedName)
                    // description may come as any JSON value; only text is shown.
                    requireView().findViewById<EditText>(R.id.descriptionET).setText(profile.description as? String)
                }

                override fun failure(error: APIError) {
                    showToast(error.message)
                }
            })
    }

    private fun updateProfile() {
        val displayName = requireView().findViewById<EditText>(R.id.displayNameET).text.toString()
        // A name of only spaces counts as empty, but the untrimmed text is what is sent; "  Ann "
        // goes out with its spaces.
        if (displayName.trim().isEmpty()) {
            showToast(getString(R.string.plese_enter_display_name))
            return
        }
        Utils.hideSoftKeyboard(activity!!)
        val builder = CommonParams.Builder()
        // The other three fields are sent even when empty, as empty strings.
        builder.addObj("expert", JSONObject()
            .put("given_name", requireView().findViewById<EditText>(R.id.givenNameET).text.toString())
            .put("family_name", requireView().findViewById<EditText>(R.id.familyNameET).text.toString())
            .put("display_name", displayName)
            .put("description", requireView().findViewById<EditText>(R.id.descriptionET).text.toString()))
        builder.buildObj()
        RestClient.getApiInterface(activity!!).updateProfile(builder.objMap, getHeaderValues())
            .enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                override fun success(baseModel: BaseModel) {
                    val response = CustomerModel()
                    response.data = baseModel.toResponseModel(CustomerData::class.java)
                    // as the other profile updates do, the stored non-available week days are kept
                    response.data!!.nonAvlWeekDays = Dependencies.getCustomerInfo(baseActivity!!)!!.data!!.nonAvlWeekDays
                    Utils.saveCustomerInfo(baseActivity!!, response)
                    showToast(baseModel.message)
                    activity!!.onBackPressed()
                }

                override fun failure(error: APIError) {
                    showToast(error.message)
                }
            })
    }
}

/*
 * Collects the "about you" text and sends it, with the display name and uploaded image link taken
 * from the fragment arguments, as an "expert" object in a profile update request. The arguments
 * come from the image step as "username", "image_link" and "image_path". On status 200 the
 * returned customer data is stored locally, with the local image path and the previously stored
 * nonAvlWeekDays copied into it. The flow then either adds SetUpListingFragment and clears the
 * back stack, or passes HomeActivity to Transition.transit; a failure only shows the error
 * message.
 */
package com.valvovo.merchant.loginSignup.createProfile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerData
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.loginSignup.setupProfile.SetUpListingFragment
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment
import org.json.JSONObject

class CreateProfileAboutFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_create_profile_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.stepTV).text= getString(R.string.profile)
        requireView().findViewById<Button>(R.id.saveBT).setOnClickListener { view ->
            checkValidation()

        }

        // The back icon and the "previous" text behave the same way: both hide the keyboard before
        // going back.
        requireView().findViewById<ImageView>(R.id.backIV).setOnClickListener {
            Utils.hideSoftKeyboard(activity!!)
            activity!!.onBackPressed()
        }

        requireView().findViewById<TextView>(R.id.previousTV).setOnClickListener {
            Utils.hideSoftKeyboard(activity!!)
            activity!!.onBackPressed()
        }

    }


    private fun checkValidation() {
        // The text is trimmed only for this check, so whitespace-only input is rejected, but the
        // text sent at 63 is the untrimmed original.
        if(requireView().findViewById<EditText>(R.id.aboutYouEt).text.toString().trim().isEmpty()){
            showToast(getString(R.string.please_enter_yourdelf))
        }else{
            // "username" has no default, and org.json's put with a null value removes the key, so
            // a missing username leaves display_name out of the request. The two image keys
            // default to empty strings when absent.
            val username= arguments!!.getString("username")
            val link= arguments!!.getString("image_link","")
            val imagePath= arguments!!.getString("image_path","")
            val desscription=requireView().findViewById<EditText>(R.id.aboutYouEt).text.toString()

            val builder= CommonParams.Builder()
            val userObj = JSONObject()
                .put("display_name",username)
                .put("description",desscription)
                .put("image",link)

            // The JSON is nested under "expert", and objMap is read only after buildObj has been
            // called.
            builder.addObj("expert",userObj)
            builder.buildObj()
            val call = RestClient.getApiInterface(activity!!).updateProfile(builder.objMap,getHeaderValues())
            call.enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                override fun success(`object`: BaseModel) {
                    // Only status 200 continues; any other status in a successful response changes
                    // nothing on screen.
                    if (`object`.status == 200) {
                        val response = CustomerModel()
                        // A conversion error is only printed, and the flow still continues into
                        // the lines below.
                        try {
                            response.data= `object`.toResponseModel(CustomerData::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // The stored record gets the local file path instead of the server's image
                        // value.
                        response.data!!.image=imagePath

                        // nonAvlWeekDays is read from the currently stored record before
                        // saveCustomerInfo replaces it, so the value carries over into the new
                        // record.
                        response.data!!.nonAvlWeekDays=Dependencies.getCustomerInfo(baseActivity!!)!!.data!!.nonAvlWeekDays

                        Utils.saveCustomerInfo(baseActivity!!,response)

                        val fragmentManager=activity!!.supportFragmentManager
                        val maketPlaceType=Dependencies.getConfig(baseActivity!!).marketPlaceType
                        // The isPostListingAllowed flag is read back from the record saved just
                        // above, so it reflects the server response. For example, a
                        // marketPlaceType of 2 always goes to HomeActivity, whatever the flag
                        // says.
                        if((maketPlaceType==3||maketPlaceType==1)&&Dependencies.getCustomerInfo(baseActivity!!)!!.data!!.isPostListingAllowed!!){
                            addFragment(SetUpListingFragment(),R.id.frame_setupProfile)
                            // Clear the signup back stack so back does not return to profile creation
                            fragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        }else{
                            Transition.transit(activity!!,HomeActivity::class.java,false,null,true)
                        }

                    }
                }

                override fun failure(error: APIError) {
                    showToast(error.message)
                }
            })


        }
    }
}

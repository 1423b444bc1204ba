package com.valvovo.merchant.subscription

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerData
import com.valvovo.merchant.R
import com.valvovo.merchant.SetUpProfileActivity
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

class SubscriptionFragment : BaseFragment() {
    class SubModule {
        @Expose
        @SerializedName("subscriptions")
        var subscriptions: String? = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                       savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.subscription_layout, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Glide is called only when a wide logo is configured, so an empty URL leaves the layout's
        // own image in place.
        if (Dependencies.getConfig(baseActivity!!).wideLogoUrl.length != 0) {
            Glide.with(activity!!).load(Dependencies.getConfig(baseActivity!!).wideLogoUrl)
                    .placeholder(R.drawable.vw_placeholder)
                    .into(requireView().findViewById<View>(R.id.logoIV) as ImageView)
        }
        // Customer info and its data must already be loaded; the !! calls throw if this screen
        // opens before that.
        val customerData: CustomerData =
            Dependencies.getCustomerInfo(baseActivity!!)!!
                .data!!
        // Expired and active subscriptions get different headings, and only active ones relabel
        // the continue button.
        if (customerData.subscriptionExpired) {
            (requireView().findViewById<View>(R.id.memberShipTV) as TextView).text = getString(R.string.you_subscription_has_expeired)
            (requireView().findViewById<View>(R.id.descriptionTV) as TextView).text = getString(R.string.please_chose_subscirption)
        } else {
            (requireView().findViewById<View>(R.id.descriptionTV) as TextView).text = getString(R.string.subscription_to_our_palns)
            (requireView().findViewById<View>(R.id.continueBT) as Button).text = getString(R.string.view_plans)
        }
        // Allowing skip relabels the logout control; its click handler decides between skip and
        // logout.
        if (Dependencies.getConfig(baseActivity!!).allowSkipSubscription) {
            (requireView().findViewById<View>(R.id.logout) as TextView).text = getString(R.string.skip)
        }
        // Only Signup and profile change visibility here. Any other callFrom, such as Splash,
        // keeps the layout defaults.
        if (arguments!!.containsKey("callFrom")) {
            if (arguments!!.getString("callFrom")=="Signup") {

                requireView().findViewById<View>(R.id.backTv).visibility = View.GONE
                requireView().findViewById<View>(R.id.titileTV).visibility = View.GONE
                requireView().findViewById<View>(R.id.logout).visibility = View.VISIBLE
            }
            else{
                if (arguments!!.getString("callFrom")=="profile") {
                    requireView().findViewById<View>(R.id.backTv).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.titileTV).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.logout).visibility = View.GONE
                }
            }
        }
        requireView().findViewById<View>(R.id.continueBT).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Customer data is read again at click time, so the current permission applies.
                // When purchase is not allowed, the click is ignored.
                if (Dependencies.getCustomerInfo(baseActivity!!)!!.data!!.allowPurchaseSubscription)
                    getSubScriptionLink()
            }
        })
        requireView().findViewById<View>(R.id.logout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (arguments!!.containsKey("callFrom")) {
                    // From Splash, skip leads to home only when skipping is allowed. Otherwise the
                    // same button logs out.
                    if (arguments!!.getString("callFrom")=="Splash") {
                        if (Dependencies.getConfig(baseActivity!!).allowSkipSubscription) {
                            gotoHome()
                            return
                        }
                    }
                }
                // This check runs even when callFrom is absent. getString then returns null, the
                // comparison is false, and control falls through to the logout dialog.
                if (arguments!!.getString("callFrom")=="Signup") {
                    if (Dependencies.getConfig(baseActivity!!).allowSkipSubscription) {
                        goToSetUpProfile()
                        return
                    }
                }
                // This is the fallback for every other caller, and for Splash or Signup when
                // skipping is not allowed.
                logoutDialog()
            }
        })
        requireView().findViewById<View>(R.id.backTv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                baseActivity!!.onBackPressed();
            }
        })

    }

    private fun gotoHome() {
        Transition.transit(baseActivity!!, HomeActivity::class.java, true, null, true)
    }

    private fun goToSetUpProfile() {
        Transition.transit(baseActivity!!, SetUpProfileActivity::class.java, true, null, true)
    }

    private fun getSubScriptionLink() {
        val mCommonParams = CommonParams.Builder().build()
            RestClient.getApiInterface(baseActivity)
                .getSubscriptionLink(mCommonParams.map, headerValues)
                .enqueue(object : ResponseResolver<BaseModel>(baseActivity, true, true) {
                    override fun success(mResponseModel: BaseModel) {
                        val module =
                            mResponseModel.toResponseModel<SubModule>(SubModule::class.java)
                        val domainString =
                            Dependencies.getConfig(baseActivity!!).domainString
                        // The link is built only when the server sends a subscriptions value; when
                        // it is null the click does nothing visible.
                        if (module.subscriptions != null) {
                            // The server value is a path or query that is appended to the
                            // configured domain. For example, domain "shop.example" plus
                            // "/plans?id=7" gives "shop.example/plans?id=7".
                            module.subscriptions = domainString + module.subscriptions
                            if (!module.subscriptions!!.startsWith("http://") && !module.subscriptions!!.startsWith(
                                    "https://"
                                )
                            ) module.subscriptions = "http://" + module.subscriptions
                            // "&callFrom=" assumes the link already has a query string. If
                            // arguments lack callFrom, the literal text "null" is appended.
                            val url: String =
                                module.subscriptions + "&callFrom=" + arguments!!.getString("callFrom")
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            startActivity(intent)
                        }
                    }

                    // The error message is shown as a toast, anchored to the continue button.
                    override fun failure(error: APIError) {
                        Utils.showToast(
                            activity!!,
                            error.message,
                            requireView().findViewById<Button>(R.id.continueBT),
                            0
                        )
                    }
                })
    }
}

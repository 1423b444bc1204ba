/*
 * Shows the merchant's current subscription plan and lets them open a web page to buy or upgrade
 * one. When the view is created it wires the click handlers, requests the plan from the server,
 * and enables or greys out the upgrade button from the cached customer's allowPurchaseSubscription
 * flag. If the plan response carries an id, setPlanData fills the card, price, duration, benefit
 * rows and image; if not, a SubscriptionFragment is laid on top with callFrom set to "profile".
 * Tapping upgrade fetches a subscription path, joins it to the configured domain and opens it with
 * an ACTION_VIEW intent.
 */
package com.valvovo.merchant.subscription

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.SubscriptionPlanData
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Log
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

class MySubscriptionFragment : BaseFragment() {

    /**
     * Set only in the success callback of getMyPlan, so reading it before that response arrives
     * throws an uninitialized-property exception.
     */
    private lateinit var planData: SubscriptionPlanData

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_subscription, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val views = arrayOf(
            requireView().findViewById<View>(R.id.upgradeBT),
            requireView().findViewById<View>(R.id.changePlanT),
            requireView().findViewById<View>(R.id.subscrideBT),
            requireView().findViewById<View>(R.id.backTv)
        )
        // All four views report to onClick, but only backTv and upgradeBT have a branch there, so
        // taps on the other two do nothing.
        Utils.setOnClickListener(this, *views)

        // The request is asynchronous, so the permission check below always runs before the plan
        // arrives.
        getMyPlan()
        val customer = Dependencies.getCustomerInfo(baseActivity!!)

        // Both the cached customer and its data are forced non-null, so this screen requires
        // customer info to be stored first.
        if (customer!!.data!!.allowPurchaseSubscription) {
            requireView().findViewById<Button>(R.id.upgradeBT).isEnabled = true
            requireView().findViewById<TextView>(R.id.textnoPlan).visibility = View.GONE
            requireView().findViewById<Button>(R.id.upgradeBT).alpha = 1f
        } else {
            requireView().findViewById<Button>(R.id.upgradeBT).isEnabled = false
            requireView().findViewById<TextView>(R.id.textnoPlan).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.upgradeBT).alpha = 0.3f
            // The grey tint is applied only in this branch; the enabled branch leaves whatever
            // tint the layout defines.
            requireView().findViewById<Button>(R.id.upgradeBT).backgroundTintList =
                ContextCompat.getColorStateList(baseActivity!!, R.color.dark_grey)
        }

    }


    private fun getMyPlan() {
        val params = CommonParams.Builder().build()
        RestClient.getApiInterface(baseActivity).getMySubscriptionPlan(params.map, headerValues)
            .enqueue(object : ResponseResolver<BaseModel>(baseActivity, true, true) {
                override fun success(r: BaseModel) {
                    planData = r.toResponseModel(SubscriptionPlanData::class.java)
                    // A response without an id is treated as having no current plan.
                    if (planData.id != null) {
                        requireView().findViewById<LinearLayout>(R.id.layoutLL).visibility = View.VISIBLE
                        requireView().findViewById<Button>(R.id.upgradeBT).visibility = View.VISIBLE
                        setPlanData()
                    } else {
                        val bundle = Bundle()
                        bundle.putString("callFrom", "profile")
                        val subscriptionFragment = SubscriptionFragment()
                        subscriptionFragment.arguments = bundle
                        val fragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
                        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                        // Added rather than replaced, so this fragment stays underneath the
                        // subscription list.
                        fragmentTransaction.add(R.id.frame_otherProfile, subscriptionFragment)
                        fragmentTransaction.commit()
                    }
                }

                override fun failure(error: APIError) {
                    Utils.showToast(activity!!, error.message, requireView().findViewById(R.id.backTv), 0)
                }
            })
    }

    /**
     * daysLeft is forced non-null whenever the status is "active", and the status match is
     * case-sensitive. For example, status "active" with daysLeft 5 takes the second branch, giving
     * a red card and the text "5 " followed by the days-left string, while any other status shows
     * the expired text whatever daysLeft holds.
     */
    @SuppressLint("SetTextI18n")
    private fun setPlanData() {
        // Active plans with more than five days left get the green card, all others the red one
        if (planData.currentStatus.equals("active") && planData.daysLeft!! > 5) {
            requireView().findViewById<RelativeLayout>(R.id.greenCardRL).background =
                ContextCompat.getDrawable(baseActivity!!, R.drawable.greencard)
            requireView().findViewById<TextView>(R.id.dateTV).text = planData.expiryDatetime
            requireView().findViewById<TextView>(R.id.plane).visibility = View.VISIBLE

        } else if (planData.currentStatus.equals("active") && planData.daysLeft!! <= 5) {
            requireView().findViewById<RelativeLayout>(R.id.greenCardRL).background =
                ContextCompat.getDrawable(baseActivity!!, R.drawable.redcard)
            requireView().findViewById<TextView>(R.id.plane).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.dateTV).text = "${planData.daysLeft} " + getString(R.string.days_left)
        } else {
            requireView().findViewById<RelativeLayout>(R.id.greenCardRL).background =
                ContextCompat.getDrawable(baseActivity!!, R.drawable.redcard)
            requireView().findViewById<TextView>(R.id.plane).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.dateTV).text = getString(R.string.expired)
        }

        requireView().findViewById<TextView>(R.id.planeNameTV).text = planData.name
        requireView().findViewById<TextView>(R.id.priceTV).text = planData.price
        // duration is forced non-null; a duration of 30 shows "30 " followed by the days string.
        requireView().findViewById<TextView>(R.id.timePeriodTV).text = "${planData.duration!!} " + getString(R.string.days)
        requireView().findViewById<Button>(R.id.upgradeBT).visibility = View.VISIBLE
        // Rows are appended to benefitsLL without clearing it, so each call adds another full set;
        // it runs once per successful plan response.
        for (j in planData.benefits.indices) {
            val view = LayoutInflater.from(context).inflate(R.layout.plane_feature_view, null, false)
            view.findViewById<TextView>(R.id.line1).text = planData.benefits[j].benefit
            val linearLayout = requireView().findViewById<LinearLayout>(R.id.benefitsLL)
            linearLayout.addView(view)
        }
        // An empty image string skips loading and leaves planeImage as the layout defines it.
        if (planData.image.isNotEmpty())
            Glide.with(activity!!).load(planData.image).placeholder(R.drawable.vw_placeholder).into(requireView().findViewById<ImageView>(R.id.planeImage))
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.backTv -> baseActivity!!.onBackPressed()

            // Reachable only when purchase is allowed, since the button is disabled otherwise.
            R.id.upgradeBT -> getSubScriptionLink()
        }

    }


    private fun getSubScriptionLink() {
        val params = CommonParams.Builder().build()
        RestClient.getApiInterface(baseActivity).getSubscriptionLink(params.map, headerValues)
            .enqueue(object : ResponseResolver<BaseModel>(baseActivity, true, true) {
                override fun success(r: BaseModel) {
                    val subModule =
                        r.toResponseModel(SubscriptionFragment.SubModule::class.java)
                    val config = Dependencies.getConfig(baseActivity!!)
                    var url = config.domainString
                    // A null path does nothing, with no message to the user.
                    if (subModule.subscriptions != null) {
                        // The path is prefixed with the configured domain; with domain D and path
                        // P the value becomes D followed by P.
                        subModule.subscriptions = url + subModule.subscriptions
                        url = subModule.subscriptions!!
                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            subModule.subscriptions = "http://" + subModule.subscriptions
                        // callFrom is read from this fragment's arguments, which must therefore be
                        // set, and is appended with "&", so the link is expected to carry a query
                        // already.
                        url = subModule.subscriptions + "&callFrom=" + arguments!!.getString("callFrom")
                        Log.e("URL=", url)
                        // ACTION_VIEW hands the URL to whichever installed app handles it, leaving
                        // this app.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)

                    }
                }

                override fun failure(error: APIError) {
                    Utils.showToast(activity!!, error.message, requireView().findViewById(R.id.backTv), 0)
                }
            })
    }
}

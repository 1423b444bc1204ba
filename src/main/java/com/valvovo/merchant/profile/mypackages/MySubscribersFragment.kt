/*
 * Shows a list of subscriber records: when the view is created it fetches them through
 * getEnrollPackages, keeps them in one fragment-owned list, and then either hands that list to
 * SubscriberAdapter or shows an empty-state panel. A local broadcast receiver is registered when
 * the view is created and removed when it is destroyed. It refetches the list on each "plan_buy"
 * action, so new purchases appear without leaving the screen.
 */
package com.valvovo.merchant.profile.mypackages

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.SubscriberData
import com.valvovo.merchant.R
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

import kotlinx.android.synthetic.main.fragment_my_subscribers.view.*

class MySubscribersFragment: BaseFragment() {
    // The adapter is given this same instance, so its contents change in place on each successful
    // fetch.
    private var arraySubscriberList = ArrayList<SubscriberData>()
    // Assigned in notificationBroadCast, which onViewCreated always calls, so it is initialized
    // before onDestroyView unregisters it.
    private lateinit var bReceiver: BroadcastReceiver

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_subscribers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fetch starts before the receiver exists, and its callback reaches views through
        // requireView, which works from this point on.
        getAllPackages()

        requireView().backTv.setOnClickListener {
            baseActivity!!.onBackPressed()
        }

        notificationBroadCast()
    }

    private fun getAllPackages()
    {
        RestClient.getApiInterface(activity!!)
            .getEnrollPackages(headerValues)
            .enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                override fun success(t: BaseModel?) {
                    // Parses the response body into an array of SubscriberData; a null body on
                    // success makes the !! throw.
                    val arrListTemp = t!!.toResponseModel(Array<SubscriberData>::class.java)
                    // replace rather than append, so a reload does not duplicate entries
                    arraySubscriberList.clear()
                    arraySubscriberList.addAll(arrListTemp)
                    // Runs after every successful fetch, including the reloads started by the
                    // broadcast receiver.
                    setAdapter()
                }

                override fun failure(error: APIError?) {
                    // Shows the error's message as a toast and leaves the current list and its
                    // visibility unchanged.
                    showToast(error!!.message)
                }
            })
    }

    private fun setAdapter()
    {
        // A response with zero records shows the no-subscribers panel, hides the list and creates
        // no adapter.
        if (arraySubscriberList.isEmpty())
        {
            requireView().noSubscriberRL.visibility = View.VISIBLE
            requireView().subscriberRV.visibility = View.GONE
        }else
        {
            requireView().noSubscriberRL.visibility = View.GONE
            requireView().subscriberRV.visibility = View.VISIBLE
            // A new adapter is built on each non-empty load rather than updating the old one, so
            // every row is bound again.
            requireView().subscriberRV.adapter = SubscriberAdapter(arraySubscriberList)
        }
    }

    // reloads the subscriber list when a plan purchase is broadcast
    private fun notificationBroadCast() {
        bReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when(intent.action){
                    "plan_buy" -> {
                        getAllPackages()
                    }
                }
            }
        }
        val manager = LocalBroadcastManager.getInstance(baseActivity!!)
        val filter = IntentFilter()
        // This is the only action the filter accepts, so onReceive's when never receives any other
        // action.
        filter.addAction("plan_buy")
        manager.registerReceiver(bReceiver,filter)
    }

    override fun onDestroyView() {
        // Removes the receiver registered in onViewCreated; otherwise a later plan_buy broadcast
        // would reach setAdapter after the view is gone, and requireView throws there.
        LocalBroadcastManager.getInstance(baseActivity!!).unregisterReceiver(bReceiver)
        super.onDestroyView()
    }
}

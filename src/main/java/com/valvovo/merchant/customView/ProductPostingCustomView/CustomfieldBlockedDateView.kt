/*
 * Shows a list of blocked dates in a grid that does not scroll. render filters out empty strings
 * from the given list and gives the RecyclerView a grid layout manager with scrolling turned off.
 * It then attaches an adapter whose removal callback is passed on to the caller's listener.
 */
package com.valvovo.merchant.customView.ProductPostingCustomView

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.R
import com.valvovo.merchant.adapter.CustomFieldBlockedDateAdapter
import com.valvovo.merchant.plugin.CustomGridLayoutManager
import com.talreRix.listeners.OnBlockedDateRemoved

class CustomfieldBlockedDateView(context: Context)  {
    var context: Context
    private var view: View? = null
    private var rvBlockedList: RecyclerView? = null
    private var customFieldBlockedDateAdapter: CustomFieldBlockedDateAdapter? =null

    init {
        this.context = context
        view = LayoutInflater.from(context).inflate(R.layout.layout_blocked_date_view, null)
        rvBlockedList=view!!.findViewById(R.id.rvBlockedList)
    }


    /**
     * blockedList must be non-null, or !! throws. Empty entries are dropped, so a three-item list
     * with one empty string yields two rows.
     */
    fun render(blockedList: ArrayList<String>?,onBlockedDateRemoved: OnBlockedDateRemoved): View? {
        val strings = ArrayList<String>()
        for (i in blockedList!!.indices){
            if (blockedList[i].length>0){
                strings.add(blockedList[i])
            }
        }
        // A fresh layout manager and adapter are created on each call, replacing any earlier ones.
        rvBlockedList!!.layoutManager = CustomGridLayoutManager(context)
        (rvBlockedList!!.layoutManager as CustomGridLayoutManager).setScrollEnabled(false)
        // The adapter gets the filtered copy, so the caller's list is not changed by the
        // filtering. The wrapper hands the list the adapter reports straight to the caller's
        // listener.
        customFieldBlockedDateAdapter = CustomFieldBlockedDateAdapter(context, strings, object : OnBlockedDateRemoved {
            override fun onBlockedDateRemoved(blockedList: ArrayList<String>) {
                onBlockedDateRemoved.onBlockedDateRemoved(blockedList)
            }
        })
        rvBlockedList!!.adapter = customFieldBlockedDateAdapter
        return view
    }

}

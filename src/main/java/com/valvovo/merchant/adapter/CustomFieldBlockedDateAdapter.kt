/*
 * Shows a list of blocked dates, one row per date with a remove button, and reformats each stored
 * date for display. A tap on remove deletes that date from the shared list, gives the shorter list
 * to the OnBlockedDateRemoved callback, saves it through Dependencies as one joined string and
 * redraws every row.
 */
package com.valvovo.merchant.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DateUtils
import com.valvovo.merchant.appdata.Dependencies
import com.talreRix.listeners.OnBlockedDateRemoved
import kotlinx.android.synthetic.main.item_blocked_dates.view.*

class CustomFieldBlockedDateAdapter(
    var mContext: Context,
    var blockedList: ArrayList<String>?,
    var onBlockedDateRemoved: OnBlockedDateRemoved
) :
    RecyclerView.Adapter<CustomFieldBlockedDateAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_blocked_dates, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return blockedList!!.size
    }


    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Entries are parsed with the "yyyy-MM-dd" pattern and shown as "dd MMM yyyy", which is
        // the day, the short month name and the year.
        val formatedDate = DateUtils.getFormattedDate(blockedList!!.get(position), "yyyy-MM-dd", "dd MMM yyyy")
        viewHolder.itemView.tvBockedDates.setText(formatedDate)
        viewHolder.itemView.ivRemoveBlockDates.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
           // Removes the first entry equal to the string at the position this row had when it was
           // bound.
           blockedList!!.remove(blockedList!![position])
                blockedList = blockedList
                onBlockedDateRemoved.onBlockedDateRemoved(blockedList!!)
                // Each entry is followed by a comma, including the last one, so entries "a" and
                // "b" are saved as "a,b,".
                var blockedDateStr = StringBuilder()
                for (i in 0..(blockedList!!.size - 1)) {
                    blockedDateStr.append((blockedList!![i]))
                    blockedDateStr.append(",")
                }
                Dependencies.saveBlockedList(mContext, blockedDateStr.toString())
                // A full refresh rebinds every row, so each click listener captures a position
                // that matches the shorter list.
                notifyDataSetChanged()
            }

        })
    }


    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)


}

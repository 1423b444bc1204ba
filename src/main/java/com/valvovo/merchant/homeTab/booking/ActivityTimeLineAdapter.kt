/*
 * Shows a booking's activity history as a vertical timeline in a RecyclerView. notifyData replaces
 * the whole backing list and redraws every row. onBindViewHolder then fills each row with its
 * reformatted date and its action text. Only the first row gets a green dot and the rest grey, and
 * the connecting line is hidden on the last row so the timeline stops at the final entry.
 */
package com.valvovo.merchant.homeTab.booking

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.mybooking.MybookingModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DateUtils

import java.util.ArrayList

class ActivityTimeLineAdapter : RecyclerView.Adapter<ActivityTimeLineAdapter.ViewHolder>() {

    /**
     * Starts empty so getItemCount returns 0 and nothing is bound until notifyData supplies a
     * list.
     */
    private var rescheduleActivity: ArrayList<MybookingModel.ActivityTimeline> = arrayListOf()
    private lateinit var mContext: Context
    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.activity_timeline_adapter, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return rescheduleActivity.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // datetime must be non-null; it is parsed as "dd-MM-yyyy HH:mm" and shown as "dd MMM yyyy,
        // hh:mm aa".
        holder.itemView.findViewById<TextView>(R.id.tvDateTime).text =
            DateUtils.getApiDateFromate(rescheduleActivity[position].datetime!!, "dd-MM-yyyy HH:mm", "dd MMM yyyy, hh:mm aa")

        holder.itemView.findViewById<TextView>(R.id.tvActivity).text = rescheduleActivity[position].action

        // Both branches are needed because recycled rows keep their last visibility; with 3
        // entries, position 2 hides ivLine while positions 0 and 1 show it.
        if (position == rescheduleActivity.size-1){
            holder.itemView.findViewById<ImageView>(R.id.ivLine).visibility = View.GONE
        }else{
            holder.itemView.findViewById<ImageView>(R.id.ivLine).visibility = View.VISIBLE
        }

        holder.itemView.findViewById<TextView>(R.id.tvActivity).text = rescheduleActivity[position].action
        // The grey branch must be set explicitly, or a recycled view that was once row 0 would
        // stay green at another position.
        if (position==0){
            holder.itemView.findViewById<ImageView>(R.id.ivCircle).setImageResource(R.drawable.green_circle_small)
        }else{
            holder.itemView.findViewById<ImageView>(R.id.ivCircle).setImageResource(R.drawable.grey_circle_small)
        }
    }

    /**
     * A full refresh is used because first and last row styling depends on list size, so existing
     * rows can change when items are added.
     */
    fun notifyData(rescheduleActivity: ArrayList<MybookingModel.ActivityTimeline>){
        this.rescheduleActivity = rescheduleActivity
        notifyDataSetChanged()
    }
}

/*
 * Shows time slots as tappable tiles in a RecyclerView, each labelled with its startTime,
 * highlighting at most the one at selectionPosition. A tap stores the row index, passes it to the
 * OnItemClickListener and redraws all rows. notifyData instead replaces the list and sets the
 * highlight directly from its pos argument.
 */
package com.valvovo.merchant.homeTab.reschedule

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.TimeSlotModel
import com.valvovo.merchant.R

class SessionTimeSlotAdapter(
    var sessionList: ArrayList<TimeSlotModel>?,
    var status: String
) :
    RecyclerView.Adapter<SessionTimeSlotAdapter.ViewHolder>() {

    /**
     * Starts at -1, which matches no row, so no slot is highlighted until a tap or a notifyData
     * call picks one.
     */
    var selectionPosition: Int = -1
    private var onItemClickListener: OnItemClickListener? = null

    private var mContext: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context;
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.schedule_time_slot_layout, parent, false)
        return ViewHolder(
            view
        )
    }

    override fun getItemCount(): Int {
        return sessionList!!.size
    }

    /**
     * Only startTime is read from the model for display.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.hoursTV).text =
            sessionList!![position].startTime
        // Selected tiles get an accent background with white text, and the others get tabcolor
        // with black text. Both branches are needed so that recycled holders lose stale colors.
        if (position == selectionPosition) {
            holder.itemView.findViewById<RelativeLayout>(R.id.hoursRL)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.colorAccent
                    )
                );
            holder.itemView.findViewById<TextView>(R.id.hoursTV)
                .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white));
        } else {
            holder.itemView.findViewById<RelativeLayout>(R.id.hoursRL)
                .setBackgroundColor(
                    ContextCompat.getColor(holder.itemView.context, R.color.tabcolor)
                );
            holder.itemView.findViewById<TextView>(R.id.hoursTV).setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.black
                )
            );
        }


    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<RelativeLayout>(R.id.hoursRL).setOnClickListener {
                selectionPosition = this.adapterPosition
                if (onItemClickListener != null) {
                    // The listener gets adapterPosition read again at tap time, which is the same
                    // value just stored in selectionPosition.
                    onItemClickListener!!.onItemClick(this.adapterPosition)
                }
                notifyDataSetChanged()
            }

        }

    }

    /**
     * Swaps the list and the selection together before one full redraw. A null list throws, and
     * pos -1 leaves every slot unselected.
     */
    fun notifyData(newList: ArrayList<TimeSlotModel>?, pos: Int) {
        this.sessionList = newList!!
        selectionPosition = pos
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}

/*
 * Lists date strings as tappable day tiles in a RecyclerView, each showing a short day name above
 * its day-of-month number, with at most one tile highlighted in the accent color. The highlight
 * follows selectionPosition. A tap on a tile updates it, tells the registered OnItemClickListener
 * and redraws every row. notifyData swaps in a new list but leaves selectionPosition as it is.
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

import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DateUtils

class AvailableDateAdapter(
    var sessionList: ArrayList<String>?,
    var status: String
) : RecyclerView.Adapter<AvailableDateAdapter.ViewHolder>() {

    /**
     * Index of the highlighted tile. Starting at 0 means the first date is highlighted before any
     * tap, as long as the list is not empty.
     */
    var selectionPosition: Int = 0
    private var onItemClickListener: OnItemClickListener? = null

    private var mContext: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context;
        val view = LayoutInflater.from(parent.context).inflate(R.layout.date_slot_view, parent, false)
        return ViewHolder(
            view
        )
    }

    override fun getItemCount(): Int {
        // A null sessionList throws here, so a list must be supplied before the RecyclerView lays
        // out its rows.
        return sessionList!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each entry is read with the yyyy-MM-dd pattern. DateUtils is asked for the EEE form for
        // the day label and the dd form for the number shown beneath it.
        var dayName = DateUtils.getApiDateFromate(sessionList!![position],"yyyy-MM-dd","EEE");
        var dateValue = DateUtils.getApiDateFromate(sessionList!![position],"yyyy-MM-dd","dd");

        holder.itemView.findViewById<TextView>(R.id.dayNameTV).text = dayName
        holder.itemView.findViewById<TextView>(R.id.dateTv).text = dateValue;

        // Both branches set the background and both text colors because holders are reused. A view
        // last bound as selected would otherwise keep its accent colors at a new position.
        if (position == selectionPosition) {
            holder.itemView.findViewById<RelativeLayout>(R.id.dateTimeRL)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.colorAccent
                    )
                );
            holder.itemView.findViewById<TextView>(R.id.dayNameTV)
                .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white));
            holder.itemView.findViewById<TextView>(R.id.dateTv)
                .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white));
        } else {
            holder.itemView.findViewById<RelativeLayout>(R.id.dateTimeRL)
                .setBackgroundColor(
                    ContextCompat.getColor(holder.itemView.context, R.color.white)
                );
            holder.itemView.findViewById<TextView>(R.id.dayNameTV)
                .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.black));
            holder.itemView.findViewById<TextView>(R.id.dateTv).setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.black
                )
            );
        }


    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The click handler is attached once per holder and reads adapterPosition at tap time.
            // It therefore reports the row the holder currently shows, not the one it was created
            // for.
            itemView.findViewById<RelativeLayout>(R.id.dateTimeRL).setOnClickListener {
                selectionPosition = this.adapterPosition
                if (onItemClickListener != null) {
                    onItemClickListener!!.onItemClick(selectionPosition)
                }
                // Rebinding every row is what moves the highlight: the old tile is redrawn white
                // and the tapped one accent-colored.
                notifyDataSetChanged()
            }

        }

    }

    /**
     * Replaces the list, and a null argument throws. selectionPosition is kept, so the same index
     * stays highlighted in the new list.
     */
    fun notifyData(newList: ArrayList<String>?) {
        this.sessionList = newList!!
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Redraws every row; postion is not used.
     */
    fun notifyItemData(postion: Int) {
        notifyDataSetChanged()
    }
}

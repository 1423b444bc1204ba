/*
 * Lists time slots as start-end labels and tracks one selected index, which is drawn with the
 * accent tint and white text. A tap on a label stores its adapter position as selectedPosition and
 * passes the label view and position to the OnItemClickListener. The adapter does not rebind rows
 * itself after a tap, so the caller decides when to refresh. Lists are replaced whole through
 * notifyData.
 */
package com.valvovo.merchant.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.TimeSlotModel
import com.valvovo.merchant.R

import java.util.ArrayList

class TimeSlotAdapter() : RecyclerView.Adapter<TimeSlotAdapter.ViewHolder>() {
    var slotList: ArrayList<TimeSlotModel> = ArrayList()
    /**
     * The value -1 means no slot is selected, since no row position can equal it.
     */
    var selectedPosition = -1
    private var onItemClickListener: OnItemClickListener? = null


    constructor(
        mContext: Context,
        slotList: ArrayList<TimeSlotModel>,
        selectedPosition: Int
    ) : this() {
        this.slotList = slotList
        this.selectedPosition = selectedPosition
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.timeTV).setOnClickListener {
                // setOnItemClickListener must be called before any tap, because the listener is
                // unwrapped with !! right after the selection is stored.
                selectedPosition = adapterPosition
                onItemClickListener!!.onItemClick(
                    itemView.findViewById<TextView>(R.id.timeTV)!!,
                    adapterPosition
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.time_slot_view, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return slotList.size
    }

    /**
     * newList must not be null. selectedPosition is kept as it is, so after the swap it points at
     * the same index in the new list.
     */
    public fun notifyData(newList: ArrayList<TimeSlotModel>?) {
        slotList = newList!!
        notifyDataSetChanged()
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.timeTV).text =
            slotList[position].startTime + "-" + slotList[position].endTime

        // Selection takes priority over availability, so a selected slot is highlighted whether or
        // not it is available.
        if (selectedPosition == position) {
            holder.itemView.findViewById<TextView>(R.id.timeTV).backgroundTintList =
                holder.itemView.context.resources.getColorStateList(
                    R.color.colorAccent
                )
            holder.itemView.findViewById<TextView>(R.id.timeTV).setTextColor(
                holder.itemView.context.resources.getColor(
                    R.color.white
                )
            )
        } else if (slotList[position].available) {
            holder.itemView.findViewById<TextView>(R.id.timeTV).setTextColor(
                holder.itemView.context.resources.getColor(
                    R.color.grey_light
                )
            )
            holder.itemView.findViewById<TextView>(R.id.timeTV).backgroundTintList = null
            holder.itemView.findViewById<TextView>(R.id.timeTV).background =
                holder.itemView.context.getDrawable(R.drawable.time_slot_bg)
        } else {
            holder.itemView.findViewById<TextView>(R.id.timeTV).setTextColor(
                holder.itemView.context.resources.getColor(
                    R.color.grey_light
                )
            )
            // Unavailable slots only lose the tint, and their background drawable stays as
            // inflated or as last set.
            holder.itemView.findViewById<TextView>(R.id.timeTV).backgroundTintList = null
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}

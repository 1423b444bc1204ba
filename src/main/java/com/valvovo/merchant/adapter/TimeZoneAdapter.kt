/*
 * Lists time zones by their display text and shows a check mark on the entry whose timezoneAbbrId
 * matches selectedTime. Taps on the other entries are reported to the OnItemClickListener. The
 * list starts empty and is filled or replaced through notifyData. The adapter never changes
 * selectedTime itself, so moving the check mark needs a new selectedTime and a rebind.
 */
package com.valvovo.merchant.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.TimeZoneModule
import com.valvovo.merchant.R

import java.util.ArrayList

class TimeZoneAdapter(
    private var onItemClickListener: OnItemClickListener,
    var selectedTime: TimeZoneModule
) : RecyclerView.Adapter<TimeZoneAdapter.ViewHolder>() {
    var languagesList: ArrayList<TimeZoneModule> = ArrayList<TimeZoneModule>()
    /**
     * This is set from the parent in onCreateViewHolder, so reading it before the first holder is
     * created throws.
     */
    lateinit var mContext: Context

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // Only report clicks on time zones that are not already selected
                if (itemView.findViewById<ImageView>(R.id.ivSelected).visibility == View.GONE)
                    // adapterPosition is read at tap time, so it indexes whichever list notifyData
                    // last installed.
                    onItemClickListener.onItemClick(languagesList[adapterPosition], adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.timezone_view, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return languagesList.size
    }

    public fun notifyData(collection: ArrayList<TimeZoneModule>) {
        this.languagesList = collection
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // One view type per position keeps each holder tied to its own row.
        return position
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val timeZonModule: TimeZoneModule = languagesList[position]
        holder.itemView.findViewById<TextView>(R.id.langName).text = timeZonModule.text
        // The locale line from the shared layout is always hidden in this list.
        holder.itemView.findViewById<TextView>(R.id.localeName).visibility = View.GONE
        if (selectedTime.timezoneAbbrId == timeZonModule.timezoneAbbrId) {
            holder.itemView.findViewById<ImageView>(R.id.ivSelected).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.ivSelected).visibility = View.GONE
        }

    }

    interface OnItemClickListener {
        fun onItemClick(timeZone: TimeZoneModule, position: Int)
    }
}

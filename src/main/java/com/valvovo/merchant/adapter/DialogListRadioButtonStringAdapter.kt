/*
 * Shows a list of strings as a single-choice radio list. The adapter stores only the index of the
 * last tapped row. Binding draws the "on" icon for that index and the "off" icon for every other
 * row. A tap stores the index, reports the position and its string to OnItemCheckedListener as
 * checked, and then redraws all rows.
 */
package com.valvovo.merchant.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.R
import com.talreRix.listeners.OnItemCheckedListener
import kotlinx.android.synthetic.main.item_dialog_with_list_and_radio_buttons.view.*

class DialogListRadioButtonStringAdapter(
    context: Context,
    private var onItemCheckedListener: OnItemCheckedListener,
    private var mArrayItems: ArrayList<String>
) :
    RecyclerView.Adapter<DialogListRadioButtonStringAdapter.ViewHolder>() {
    private val mContext: Context
    // -1 means no row is chosen yet, so every row starts with the "off" icon. A choice is only
    // reported after a tap.
    private var postionClick = -1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(
            R.layout.item_dialog_with_list_and_radio_buttons,
            parent, false
        )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mArrayItems.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.dialog_list_button_tv_name.text = mArrayItems[position]
        if (postionClick == position) {
            viewHolder.itemView.ivButtonOff.setImageDrawable(
                ContextCompat.getDrawable(
                    mContext,
                    R.drawable.ic_radio_button_on
                )
            )
        } else {
            viewHolder.itemView.ivButtonOff.setImageDrawable(
                ContextCompat.getDrawable(
                    mContext,
                    R.drawable.ic_radio_button_off
                )
            )
        }
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                postionClick = position
                onItemCheckedListener.onItemChecked(
                    null,
                    position,
                    mArrayItems[position],
                    true
                )
                // A full refresh is needed because the previously chosen row, wherever it is in
                // the list, must redraw its icon as "off".
                notifyDataSetChanged()
            }


        })
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    init {
        mContext = context
    }
}

/*
 * Shows ListingUnit entries as a single-choice radio list. Each row shows unitType, or the
 * translated quantity name for "custom" units, plus an on or off icon taken from the item's
 * isSelected flag. A tap clears every flag and sets the tapped one. It then reports the whole list
 * and the chosen unitType to the listener and redraws every row. Selection is stored in the
 * caller's own list objects, so the caller sees the change without a copy.
 */
package com.valvovo.merchant.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.ListingUnit
import com.valvovo.merchant.R
import com.talreRix.listeners.OnItemCheckedListener

class DialogListWithRadioButtonAdapter constructor(
    private val mContext: Context,
    private var onItemCheckedListener: OnItemCheckedListener,
    private var mArrayItems: ArrayList<ListingUnit>
) : RecyclerView.Adapter<DialogListWithRadioButtonAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(mContext).inflate(R.layout.item_dialog_with_list_and_radio_buttons, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mArrayItems.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        (viewHolder.itemView.findViewById(R.id.dialog_list_button_tv_name) as TextView).text =
            mArrayItems[position].unitType
        // Both branches set the icon because row views are recycled and may still show the
        // previous item's state.
        if (mArrayItems[position].isSelected) {
            (viewHolder.itemView.findViewById(R.id.ivButtonOff) as AppCompatImageView).setImageDrawable(
                ContextCompat.getDrawable(
                    mContext,
                    R.drawable.ic_radio_button_on
                )
            )
        } else {
            (viewHolder.itemView.findViewById(R.id.ivButtonOff) as AppCompatImageView).setImageDrawable(
                ContextCompat.getDrawable(
                    mContext,
                    R.drawable.ic_radio_button_off
                )
            )
        }
        // For "custom" units the unitType label is replaced by translationData's quantityName, so
        // translationData must be non-null for those entries or the !! throws.
        if (mArrayItems[position].unitType.equals("custom")) {
            (viewHolder.itemView.findViewById(R.id.dialog_list_button_tv_name) as TextView).text =
                mArrayItems[position].translationData!!.quantityName
        }

        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Clearing every flag before setting one leaves exactly one item selected after
                // any tap.
                for (i in mArrayItems.indices) {
                    mArrayItems[i].isSelected = false
                }
                // position is captured when the row is bound; this is correct because the full
                // refresh below rebinds every row.
                mArrayItems[position].isSelected = true
                onItemCheckedListener.onItemChecked(
                    mArrayItems,
                    position,
                    mArrayItems[position].unitType!!,
                    true
                )
                // A full refresh is needed because the previously selected row, which may be
                // anywhere in the list, must also redraw its icon.
                notifyDataSetChanged()
            }
        })
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}

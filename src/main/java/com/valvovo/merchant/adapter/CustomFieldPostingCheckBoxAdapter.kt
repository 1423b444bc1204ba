/*
 * Lists custom-field options as checkboxes, each labelled with its option title. In filter mode
 * each box shows and writes the option's isFilterApplied flag; otherwise it uses isSelected. Each
 * change is written back to the option in the shared list before OnItemCheckedListener is told the
 * position and the new state. The caller can therefore read the full result from the list itself.
 */
package com.valvovo.merchant.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.R
import com.talreRix.listeners.OnItemCheckedListener
import com.talreRix.models.AppConfig.CustomFieldOption
import kotlinx.android.synthetic.main.item_checkbox_content.view.*

class CustomFieldPostingCheckBoxAdapter(
    private var arrayListCustomFieldOption: ArrayList<CustomFieldOption>?,
    var mContext: Context, var param : OnItemCheckedListener, var iSFilterActivity: Boolean
) : RecyclerView.Adapter<CustomFieldPostingCheckBoxAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewtype: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(mContext).inflate(
                R.layout.item_checkbox_content,
                parent, false
            )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrayListCustomFieldOption!!.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Drop the listener of a recycled row so resetting the box doesn't report on its old position
        viewHolder.itemView.cbTick.setOnCheckedChangeListener(null)
        // The box is made visible on every bind, so a recycled row always shows it.
        viewHolder.itemView.cbTick.visibility = View.VISIBLE


        viewHolder.itemView.cbTick.isChecked = false
        viewHolder.itemView.tvCheckBoxOptionName.text = arrayListCustomFieldOption!![position].title

        // In filter mode the box shows isFilterApplied, and a tap writes isFilterApplied, so a
        // later rebind shows the current filter state.
        if (iSFilterActivity) {
            viewHolder.itemView.cbTick.isChecked = arrayListCustomFieldOption!![position].isFilterApplied

        } else {
            viewHolder.itemView.cbTick.isChecked = arrayListCustomFieldOption!![position].isSelected

        }
        viewHolder.itemView.cbTick.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (iSFilterActivity) {
                    // The state is stored on the option object and not only on the view, so it
                    // survives scrolling and view recycling.
                    arrayListCustomFieldOption!![position].isFilterApplied = isChecked
                } else {
                    arrayListCustomFieldOption!![position].isSelected = isChecked
                }
                // The listener always receives null and an empty string here, so the position and
                // the checked state are the only useful arguments.
                var str = ""
                param.onItemChecked(
                    null,
                    position,
                    str,
                    isChecked
                )
            }

        })
        viewHolder.itemView.cbTick.isClickable = true

    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)
}

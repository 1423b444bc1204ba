/*
 * Shows the options of one custom field of one category as checkbox rows, each with a checked or
 * unchecked end drawable taken from isSelected. A tap flips either the filter flag or the
 * selection flag on the option, reports it through OnReturnAllItems, then redraws every row. The
 * option objects live inside the caller's category list and are changed in place.
 */
package com.valvovo.merchant.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.Category
import com.valvovo.merchant.R
import com.valvovo.merchant.listeners.OnReturnAllItems
import com.talreRix.models.AppConfig.CustomFieldOption

import java.util.ArrayList

class CustomFieldAddPostingCheckBoxAdapter(
    private val arrayListCategory: java.util.ArrayList<Category>,
    private val parentPosition: Int,
    private val posi: Int,
    var mContext: Context,
    var param: OnReturnAllItems<Category>,
    var iSFilterActivity: Boolean
) : RecyclerView.Adapter<CustomFieldAddPostingCheckBoxAdapter.ViewHolder?>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewtype: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_checkbox_content, parent, false))
    }

    override fun getItemCount(): Int {

        // Throws if listingCustomFields or customFieldOptions is null, because the null from the
        // safe-call chain reaches the !!.
        return arrayListCategory[parentPosition].listingCustomFields?.get(posi)?.customFieldOptions!!.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.tvCheckBoxOptionName).text =
            arrayListCategory[parentPosition].listingCustomFields?.get(posi)?.customFieldOptions!!.get(position).title
        // The third argument is the end (right) drawable, so the check mark sits after the option
        // title.
        viewHolder.itemView.findViewById<TextView>(R.id.tvCheckBoxOptionName).setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            if (arrayListCategory[parentPosition].listingCustomFields?.get(posi)?.customFieldOptions!!
                    .get(position).isSelected
            ) R.drawable.ic_checked else R.drawable.ic_unchecked,
            0
        )

        // The listener is set again on every bind and keeps the position it was bound with.
        viewHolder.itemView.findViewById<RelativeLayout>(R.id.llCustomFieldsCheckbox).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                val customFieldOption: CustomFieldOption =
                    arrayListCategory[parentPosition].listingCustomFields?.get(posi)?.customFieldOptions!!.get(position)
                // The filter screen tracks its own state separately from the posting selection
                if (iSFilterActivity) {
                    customFieldOption.isFilterApplied = !customFieldOption.isFilterApplied
                } else {
                    customFieldOption.isSelected = !customFieldOption.isSelected
                }

                arrayListCategory[parentPosition].listingCustomFields?.get(posi)?.customFieldOptions!!
                    .set(position, customFieldOption)

                // Hands the caller the tapped index, the whole category list and this field's
                // option list after the change.
                param.onReturnItem(
                    position,
                    arrayListCategory,
                    arrayListCategory
                        .get(parentPosition).listingCustomFields?.get(posi)?.customFieldOptions!!
                )

                // Rebinds every row so each check drawable matches the updated flags.
                notifyDataSetChanged()
            }
        })
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

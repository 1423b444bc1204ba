/*
 * Shows sub-categories as rounded chips in a RecyclerView, highlights the one whose id matches the
 * id given at construction, and reports taps to an OnSubCategorySelected listener. Each bind sets
 * both the background and the text colour for either the selected or the unselected state. Because
 * both are always set, a recycled row never keeps the look of the other state.
 */
package com.valvovo.merchant.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.ListingShape
import com.valvovo.merchant.R
import com.valvovo.merchant.listeners.OnSubCategorySelected

import java.util.ArrayList

class SubCategoriesAdapter(
    var mContext: Context,
    var arrayListListingShape: ArrayList<ListingShape>,
    var onSubCategorySelected: OnSubCategorySelected,
    private var subCatID: Int
) : RecyclerView.Adapter<SubCategoriesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewtype: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false))
    }

    override fun getItemCount(): Int {
        return arrayListListingShape.size
    }

    override fun onBindViewHolder(viewholder: ViewHolder, position: Int) {
        viewholder.itemView.findViewById<TextView>(R.id.tvCategoryName).text =
            arrayListListingShape[position].name


        // A null id never matches, so items without an id are always drawn unselected. subCatID is
        // private and never reassigned here, so the highlight stays on the same id for the
        // adapter's lifetime.
        if (arrayListListingShape[position].id != null && arrayListListingShape[position].id == subCatID) {
            viewholder.itemView.background =
                ContextCompat.getDrawable(mContext, R.drawable.round_corners_blue)
            viewholder.tvCategoryName.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.white
                )
            )
        } else {
            viewholder.itemView.background =
                ContextCompat.getDrawable(mContext, R.drawable.background_round_corners)
            viewholder.tvCategoryName.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.grey_worm
                )
            )
        }

        // The position is captured when the row is bound, not read at tap time. The item's name
        // must be non-null, because it is unwrapped with !! when the row is tapped.
        viewholder.itemView.setOnClickListener{
            onSubCategorySelected.onSubCategorySelected(arrayListListingShape[position].name!!,arrayListListingShape,position)
        }

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCategoryName: TextView = itemView.findViewById(R.id.tvCategoryName)
    }

}

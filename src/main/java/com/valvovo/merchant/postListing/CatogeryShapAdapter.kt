/*
 * Shows ListingShape names as rounded chips in the item_category layout and tracks one selected
 * shape by its id. Binding paints the row whose id equals selectedcatId blue with white text and
 * all others grey. A tap reports the shape's name and position to the listener, then stores the
 * tapped id and redraws every row so the highlight moves. The list must be non-null whenever rows
 * are counted, bound or tapped, since each access uses !!.
 */
package com.valvovo.merchant.postListing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.merchant.Module.AppConfig.ListingShape
import com.valvovo.merchant.R
import com.valvovo.merchant.listeners.OnListItemSelectedListeners
import kotlinx.android.synthetic.main.item_category.view.*

class CatogeryShapAdapter(
    private val mContext: Context,
    private var arrayListCategory: ArrayList<ListingShape>?,
    var selectedcatId:Int

) : RecyclerView.Adapter<CatogeryShapAdapter.ViewHolder>() {
    // Assigned by setOnClickCallBacK; a null listener means taps only move the highlight.
    var onListItemSelectedListeners: OnListItemSelectedListeners? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.tvCategoryName.text = arrayListCategory!![position].name
        // A shape with a null id never matches and binds grey. Example: selectedcatId 7 makes only
        // the row with id 7 blue.
        if(selectedcatId!=arrayListCategory!![position].id){
            viewHolder.itemView.background = ContextCompat.getDrawable(mContext,R.drawable.background_round_corners)
            viewHolder.tvCategoryName.setTextColor(
                ContextCompat.getColor(viewHolder.itemView.context,R.color.grey_worm))
        }else{
            viewHolder.itemView.background = ContextCompat.getDrawable(mContext,R.drawable.round_corners_blue)
            viewHolder.tvCategoryName.setTextColor(
                ContextCompat.getColor(mContext,R.color.white))
        }
    }

    /**
     * Returns the number of shapes.
     */
    override fun getItemCount(): Int {
        return arrayListCategory!!.size
    }
    // Each position becomes its own view type, so holders are never shared between different
    // positions.
    override fun getItemViewType(position: Int): Int {
        return position
    }
    /**
     * Holds the shape name view and handles item selection.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCategoryName: TextView = itemView.findViewById(R.id.tvCategoryName)

        init {
            itemView.setOnClickListener {
                // The listener runs before selectedcatId changes, so during the callback it still
                // holds the previous shape's id.
                if (onListItemSelectedListeners != null) {
                    onListItemSelectedListeners?.onListItemSelected(
                        arrayListCategory!![adapterPosition].name!!,
                        null,
                        adapterPosition
                    )
                }

                // Throws if the tapped shape has a null id; the following redraw then highlights
                // the new row.
                selectedcatId = arrayListCategory!![adapterPosition].id!!
                notifyDataSetChanged()
            }

        }
    }

    fun setOnClickCallBacK(onListItemSelectedListeners: OnListItemSelectedListeners) {
        this.onListItemSelectedListeners = onListItemSelectedListeners

    }



}

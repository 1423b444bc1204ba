/*
 * Shows category names as rounded chips and tracks one selected category by its id.
 * onBindViewHolder paints the row whose id equals selectedcatId blue with white text and every
 * other row grey. A tap in ViewHolder stores the tapped id, reports the name and position to the
 * registered listener, then redraws every row so the highlight moves. The list must be non-null
 * before the RecyclerView counts or binds rows, because every access unwraps it with !!.
 */
package com.valvovo.merchant.postListing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.merchant.Module.AppConfig.Category
import com.valvovo.merchant.R
import com.valvovo.merchant.listeners.OnListItemSelectedListeners
import kotlinx.android.synthetic.main.item_category.view.*

class CategoryAdapter(
    private val mContext: Context,
    private var arrayListCategory: ArrayList<Category>?,
    var selectedcatId:Int

) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {
    // Set through setOnClickCallBacK; while it is null, taps still change the selection but notify
    // nobody.
    var onListItemSelectedListeners: OnListItemSelectedListeners? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.tvCategoryName.text = arrayListCategory!![position].name

        // A row whose id is null never equals selectedcatId and stays grey. Example: with
        // selectedcatId 4, rows with ids 2 and 4 bind grey and blue.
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
     * Returns the number of categories.
     */
    override fun getItemCount(): Int {
        return arrayListCategory!!.size
    }
    // Returning the position gives each row its own view type, so RecyclerView only reuses a
    // holder for the same position.
    override fun getItemViewType(position: Int): Int {
        return position
    }
    /**
     * Holds the category name view and handles item selection.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCategoryName: TextView = itemView.findViewById(R.id.tvCategoryName)

        init {
            itemView.setOnClickListener {

                // The selection is updated before the listener runs, so a listener reading
                // selectedcatId already sees the new id; a null id on the tapped item throws here.
                selectedcatId = arrayListCategory!![adapterPosition].id!!
                if (onListItemSelectedListeners != null) {
                    onListItemSelectedListeners?.onListItemSelected(
                        arrayListCategory!![adapterPosition].name!!,
                        null,
                        adapterPosition
                    )
                }
                // Rebinds every row, which clears the old highlight and draws the new one.
                notifyDataSetChanged()
            }
        }
    }

    fun setOnClickCallBacK(onListItemSelectedListeners: OnListItemSelectedListeners) {
        this.onListItemSelectedListeners = onListItemSelectedListeners

    }



}

/*
 * Lists CustomFieldOption titles as rows, highlights the one whose id matches selectedcatId, and
 * reports taps through a listener set by setOnClickCallBacK. Highlighting is decided on each bind,
 * so a change to selectedcatId only shows once the rows are bound again.
 */
package com.valvovo.merchant.postListing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.R
import com.valvovo.merchant.listeners.OnListItemSelectedListeners
import com.talreRix.models.AppConfig.CustomFieldOption

import java.util.ArrayList

class SingleSelectionAdapter(private val mContext: Context, private var arrayListCategory: ArrayList<CustomFieldOption>?, var selectedcatId: String) : RecyclerView.Adapter<SingleSelectionAdapter.ViewHolder>() {

    var onListItemSelectedListeners: OnListItemSelectedListeners? = null

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.tvCategoryName).text = arrayListCategory!![position].title
        // The id is compared as a string. An option whose id prints as 7 matches selectedcatId "7"
        // and gets the blue background with white text, and every other row gets the plain
        // background and grey text.
        if (selectedcatId == arrayListCategory!![position].id.toString()) {
            viewHolder.itemView.background = ContextCompat.getDrawable(mContext, R.drawable.round_corners_blue)
            viewHolder.tvCategoryName.setTextColor(ContextCompat.getColor(mContext, R.color.white))
        } else {
            viewHolder.itemView.background = ContextCompat.getDrawable(mContext, R.drawable.background_round_corners)
            viewHolder.tvCategoryName.setTextColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.grey_worm))
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false)
        return ViewHolder(layoutInflater)
    }

    override fun getItemViewType(position: Int): Int {
        // Returning the position gives each row its own view type, so RecyclerView never reuses a
        // holder across different positions.
        return position
    }


    override fun getItemCount(): Int {
        // arrayListCategory must be non-null, because the !! throws on null.
        return arrayListCategory!!.size
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        lateinit var tvCategoryName: TextView

        init {
            tvCategoryName = itemView.findViewById<View>(com.dietbuddy.expert.R.id.tvCategoryName) as TextView
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Without a listener, taps do nothing.
                    if (onListItemSelectedListeners != null)
                        // Sends the tapped option's title, a null list and the holder's current
                        // adapter position. A null title throws here.
                        onListItemSelectedListeners!!.onListItemSelected(arrayListCategory!![adapterPosition].title!!, null, adapterPosition)


                }
            })
        }


    }


    fun setOnClickCallBacK(onListItemSelectedListeners: OnListItemSelectedListeners) {
        this.onListItemSelectedListeners = onListItemSelectedListeners
    }
}

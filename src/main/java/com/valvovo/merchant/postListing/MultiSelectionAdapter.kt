/*
 * Shows CustomFieldOption entries as rows that can be toggled on and off, and keeps the chosen
 * options as id strings in the selectedcatId list, which the caller passes in and this adapter
 * changes in place. A tap adds or removes the tapped option's id, sends a copy of the selected ids
 * with the option's title and position to the listener, and then redraws every row. When a row's
 * id string is in that list, binding draws it as selected, with a blue rounded background, white
 * text and the selection icon shown; otherwise binding draws it as unselected.
 */
package com.valvovo.merchant.postListing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.R
import com.valvovo.merchant.listeners.OnListItemSelectedListeners
import com.talreRix.models.AppConfig.CustomFieldOption

/**
 * Both lists are nullable but are used with !!, so they must be non-null by the time rows are
 * counted, bound or tapped.
 */
class MultiSelectionAdapter(private val mContext: Context, private var arrayListCategory: ArrayList<CustomFieldOption>?, var selectedcatId: ArrayList<String>?) : RecyclerView.Adapter<MultiSelectionAdapter.ViewHolder>() {

    var onListItemSelectedListeners: OnListItemSelectedListeners? = null

    override fun getItemViewType(position: Int): Int {
        return position
    }



    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var tvCategoryName:TextView

        init {
            tvCategoryName = itemView!!.findViewById<TextView>(com.dietbuddy.expert.R.id.tvCategoryName)
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Ids are compared as strings, so for example option id 7 matches the entry
                    // "7"; tapping a selected row removes its id, and tapping an unselected row
                    // adds it.
                    if (selectedcatId!!.contains(arrayListCategory!![adapterPosition].id.toString())) {
                        selectedcatId!!.remove(arrayListCategory!![adapterPosition].id.toString())
                    } else {
                        selectedcatId!!.add(arrayListCategory!![adapterPosition].id.toString())
                    }
                    if (onListItemSelectedListeners != null) {
                        // The listener gets a new list, so any later toggles do not change what it
                        // was handed.
                        val listId = ArrayList<Any>()
                        listId.addAll(selectedcatId!!)
                        onListItemSelectedListeners?.onListItemSelected(arrayListCategory!![adapterPosition].title!!, listId, adapterPosition)
                    }
                    // Every row is redrawn because the background, text colour and icon of the
                    // toggled row depend on the list that just changed.
                    notifyDataSetChanged()
                }
            })
        }
    }


    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.tvCategoryName).text = arrayListCategory!![position].title

        // Both branches set the background, text colour and icon visibility, so a reused row never
        // keeps the look of the other state.
        if (selectedcatId!!.contains(arrayListCategory!![position].id.toString())) {
            viewHolder.itemView.background = ContextCompat.getDrawable(mContext, R.drawable.round_corners_blue)
            viewHolder.tvCategoryName.setTextColor(ContextCompat.getColor(mContext,R.color.white))
            viewHolder.itemView.findViewById<ImageView>(R.id.selectionIV).visibility= View.VISIBLE

        } else {
            viewHolder.itemView.findViewById<ImageView>(R.id.selectionIV).visibility= View.GONE

           viewHolder.itemView.background = ContextCompat.getDrawable(mContext, R.drawable.background_round_corners)
            viewHolder.tvCategoryName.setTextColor(ContextCompat.getColor(viewHolder.itemView.context,R.color.grey_worm))

        }

    }

    /**
     * The row is inflated with the context passed to the constructor, not the parent's context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_category_mutliselection, parent, false);
        return ViewHolder(view);
    }


    override fun getItemCount(): Int {
        return arrayListCategory!!.size
    }

    fun setOnClickCallBacK(onListItemSelectedListeners: OnListItemSelectedListeners) {
        this.onListItemSelectedListeners = onListItemSelectedListeners
    }

}

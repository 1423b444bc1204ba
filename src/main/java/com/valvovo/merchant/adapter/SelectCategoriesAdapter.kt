/*
 * Shows categories as tappable chips, highlighting the one whose id equals seletedID. A tap
 * reports the category name and position to the listener. Clicking does not change seletedID in
 * this class, so the highlight moves only when the field changes and rows are rebound.
 */
package com.valvovo.merchant.adapter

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

class SelectCategoriesAdapter(private val mContext: Context, private var arrayListCategory: ArrayList<Category>?,var onListItemSelectedListeners: OnListItemSelectedListeners?,var seletedID : Int) :
    RecyclerView.Adapter<SelectCategoriesAdapter.ViewHolder>() {


    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {


        viewHolder.itemView.findViewById<TextView>(R.id.tvCategoryName).text = arrayListCategory!![position].name

        // A null id never matches, so it is drawn unselected; both branches set background and
        // colour because holders are recycled.
        if ((arrayListCategory!![position].id==null)||(arrayListCategory!![position].id!=seletedID)) {
            viewHolder.itemView.background =
                ContextCompat.getDrawable(mContext, R.drawable.background_round_corners)
            viewHolder.tvCategoryName.setTextColor(ContextCompat.getColor(mContext,R.color.grey_worm))
        } else {
            viewHolder.itemView.background =
                ContextCompat.getDrawable(mContext, R.drawable.round_corners_blue)
            viewHolder.tvCategoryName.setTextColor(ContextCompat.getColor(mContext,R.color.white))
        }

        //handel items click
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {

                // The name must be non-null here; the second argument is always null.
                onListItemSelectedListeners?.onListItemSelected(arrayListCategory!![position].name!!,null,position)


            }

        })
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false)
        return ViewHolder(view)
    }




    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        /**
         * Looks up the text view once per holder so binds can recolour it without another search.
         */
        var tvCategoryName: TextView = itemView!!.findViewById(com.dietbuddy.expert.R.id.tvCategoryName)
    }

    override fun getItemCount(): Int {
        // Throws if the category list is null.
        return arrayListCategory!!.size
    }
}

/*
 * Shows a list of subcategory names and highlights the one whose id equals selectedcatId. Tapping
 * a row sends that row's name and position to the registered OnListItemSelectedListeners, stores
 * the row's id as the new selection and rebinds the whole list. The list is given once in the
 * constructor, and binding, counting and clicks all force-unwrap it, so it must not be null.
 */
package com.valvovo.merchant.postListing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.merchant.Module.AppConfig.SubcategoriesModule
import com.valvovo.merchant.R
import com.valvovo.merchant.listeners.OnListItemSelectedListeners

class SubCatogeryAdapter(private var mContext: Context, private var arrayListCategory: ArrayList<SubcategoriesModule>?, var selectedcatId: Int) : RecyclerView.Adapter<SubCatogeryAdapter.ViewHolder>() {

    var onListItemSelectedListeners: OnListItemSelectedListeners? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false)
        return ViewHolder(view)

    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.tvCategoryName.text = arrayListCategory!![position].name
        // The id comparison decides the style. For example, with selectedcatId 5 and rows with ids
        // 3, 5 and 7, only the second row gets the blue background and white text, and the others
        // get the grey text style.
        if (selectedcatId == arrayListCategory!![position].id) {
            viewHolder.itemView.background = ContextCompat.getDrawable(mContext, R.drawable.round_corners_blue)
            viewHolder.tvCategoryName.setTextColor(ContextCompat.getColor(mContext, R.color.white))
        } else {
            viewHolder.itemView.background = ContextCompat.getDrawable(mContext, R.drawable.background_round_corners)
            viewHolder.tvCategoryName.setTextColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.grey_worm))
        }
    }

    override fun getItemCount(): Int {
        return arrayListCategory!!.size
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var tvCategoryName: TextView

        init {
            tvCategoryName = itemView!!.findViewById(com.dietbuddy.expert.R.id.tvCategoryName)
            itemView.setOnClickListener {
                if (onListItemSelectedListeners != null) {
                    // The name is force-unwrapped, so tapping a subcategory whose name is null
                    // throws here before the selection changes. The second argument is always
                    // null.
                    onListItemSelectedListeners?.onListItemSelected(arrayListCategory!![adapterPosition].name!!, null, adapterPosition)
                }
                selectedcatId = arrayListCategory!![adapterPosition].id!!
                // A full rebind is needed because the row that was highlighted before must also
                // return to the grey style, not just the tapped row.
                notifyDataSetChanged()
            }
        }
    }

    /**
     * This has the same effect as assigning the public onListItemSelectedListeners property
     * directly.
     */
    fun setOnClickCallBacK(onListItemSelectedListeners: OnListItemSelectedListeners) {
        this.onListItemSelectedListeners = onListItemSelectedListeners
    }

    // Every position gets its own view type
    override fun getItemViewType(position: Int): Int {
        return position
    }
}

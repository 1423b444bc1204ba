/*
 * Binds each ServiceTypeFragment.ServiceData item to a row and keeps the one highlighted row in
 * selectedPosition, which the caller sets first and each tap replaces. A tap updates that
 * position, tells the listener if one is set, and then rebinds every row, so the old highlight
 * clears and the new one appears.
 */
package com.valvovo.merchant.postListing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.merchant.R
import com.valvovo.merchant.listeners.OnListItemSelectedListeners

/**
 * The service types, each with its picture, title and description; the row at selectedPosition is
 * highlighted. A tap moves the highlight and reports the title and position.
 */
class ServiceTypeAdapter(private val serviceList: ArrayList<ServiceTypeFragment.ServiceData>, var selectedPosition: Int) :
    RecyclerView.Adapter<ServiceTypeAdapter.ViewHolder>() {

    /**
     * Null until setOnClickCallBacK runs. Taps before then still move the highlight but report
     * nothing.
     */
    var onListItemSelectedListeners: OnListItemSelectedListeners? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_service_type, parent, false))
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val data = serviceList[position]
        viewHolder.serviceIV.setImageResource(data.imageId)
        viewHolder.titleTV.text = data.title
        viewHolder.descriptionTV.text = data.description
        val context = viewHolder.itemView.context
        // A selectedPosition outside the list, such as -1, leaves every row in the plain style.
        val selected = position == selectedPosition
        viewHolder.itemView.background = ContextCompat.getDrawable(context,
            if (selected) R.drawable.round_corners_blue else R.drawable.background_round_corners)
        // Both branches set the background and both text colours, which matters because a recycled
        // holder would otherwise keep the look of the row it last showed.
        val textColor = ContextCompat.getColor(context, if (selected) R.color.white else R.color.grey_worm)
        viewHolder.titleTV.setTextColor(textColor)
        viewHolder.descriptionTV.setTextColor(textColor)
    }

    override fun getItemCount(): Int = serviceList.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val serviceIV: ImageView = itemView.findViewById(R.id.serviceIV)
        val titleTV: TextView = itemView.findViewById(R.id.serviceTitleTV)
        val descriptionTV: TextView = itemView.findViewById(R.id.serviceDescriptionTV)

        /**
         * The listener is attached once for each holder, so it reads adapterPosition when the tap
         * happens rather than the position the holder was first bound to.
         */
        init {
            itemView.setOnClickListener {
                selectedPosition = adapterPosition
                onListItemSelectedListeners?.onListItemSelected(serviceList[adapterPosition].title, null, adapterPosition)
                // The previous position was overwritten just above, so every row is rebound to
                // repaint both the old and the new highlight.
                notifyDataSetChanged()
            }
        }
    }

    fun setOnClickCallBacK(onListItemSelectedListeners: OnListItemSelectedListeners) {
        this.onListItemSelectedListeners = onListItemSelectedListeners
    }
}

/*
 * A RecyclerView adapter over the platform two-line list row, with text1 for a prediction's main
 * text and text2 for its secondary text. The list may be null, which shows no rows.
 * refreshAdapterDataSet swaps in a new list and rebinds every row. Taps go straight to the
 * listener with the tapped prediction.
 */
package com.valvovo.merchant.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talreRix.Utility.placeapi.Predictions
import com.valvovo.merchant.listeners.OnItemListener

/**
 * The places found for a search: each row shows a place's name over the rest of its address, and a
 * tap hands that place to the listener.
 */
class PlaceSearchAdapter(private val listener: OnItemListener, private val context: Context,
                         private var predictions: ArrayList<Predictions>?) :
    RecyclerView.Adapter<PlaceSearchAdapter.ViewHolder>() {

    fun refreshAdapterDataSet(predictions: ArrayList<Predictions>?) {
        // The list is kept by reference, not copied, so the caller's later changes show on the
        // next bind.
        this.predictions = predictions
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The platform two-line item layout supplies the text1 and text2 views that ViewHolder
        // looks up.
        return ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only called for positions below getItemCount, so a null list never reaches this !!; a
        // null structuredFormatting leaves both lines empty.
        val formatting = predictions!![position].structuredFormatting
        holder.mainText.text = formatting?.mainText
        holder.secondaryText.text = formatting?.secondaryText
    }

    /**
     * A null list counts as zero rows.
     */
    override fun getItemCount(): Int = predictions?.size ?: 0

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mainText: TextView = itemView.findViewById(android.R.id.text1)
        val secondaryText: TextView = itemView.findViewById(android.R.id.text2)

        init {
            // The listener is set once per holder and adapterPosition is read at tap time, so a
            // recycled holder reports the place it currently shows.
            itemView.setOnClickListener { listener.onAddressSelected(predictions!![adapterPosition]) }
        }
    }
}

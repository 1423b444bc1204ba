/*
 * Each row is a TextView with 4 dp padding above and below. showData switches between the
 * collapsed and the full list and redraws. getItemCount decides how many rows exist, so binding
 * only ever sees positions inside the visible part.
 */
package com.eltabex.adapters

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eltabex.model.user_details.CustomAttributeList

/**
 * Visitor information as "key: value" rows. While showLess is true only the first
 * COLLAPSED_COUNT rows are shown.
 */
class VisitorInfoAdapter(private val items: List<CustomAttributeList>?, private var showLess: Boolean)
    : RecyclerView.Adapter<VisitorInfoAdapter.ViewHolder>() {

    fun showData(showLess: Boolean) {
        this.showLess = showLess
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val text = TextView(parent.context)
        val padding = (4 * parent.resources.displayMetrics.density).toInt()
        text.setPadding(0, padding, 0, padding)
        return ViewHolder(text)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items!![position]
        holder.text.text = item.key + ": " + item.value
    }

    override fun getItemCount(): Int {
        val size = items?.size ?: 0
        // With five items and showLess true this gives 2; with one item it gives 1; a null list
        // gives 0.
        return if (showLess) minOf(size, COLLAPSED_COUNT) else size
    }

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    private companion object {
        const val COLLAPSED_COUNT = 2
    }
}

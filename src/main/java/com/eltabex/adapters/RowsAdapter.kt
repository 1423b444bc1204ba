/*
 * Holds its rows as title/text pairs. Assigning rows replaces the whole list and refreshes every
 * row. Each row is a vertical LinearLayout with two TextViews, created once in onCreateViewHolder
 * and filled in onBindViewHolder.
 */
package com.eltabex.adapters

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A plain list of rows, each a bold title over a line of text (hidden when empty), built in code.
 * onClick hears the tapped row's position.
 */
class RowsAdapter(private val onClick: ((Int) -> Unit)? = null) : RecyclerView.Adapter<RowsAdapter.ViewHolder>() {

    /**
     * Only assigning a new list triggers the redraw; the setter is the single place that notifies.
     */
    var rows: List<Pair<String, String>> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val padding = (12 * parent.resources.displayMetrics.density).toInt()
        val row = LinearLayout(parent.context)
        row.orientation = LinearLayout.VERTICAL
        // Vertical padding is half the horizontal: 12 dp at the sides, 6 dp at top and bottom.
        row.setPadding(padding, padding / 2, padding, padding / 2)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val title = TextView(parent.context)
        title.setTypeface(title.typeface, Typeface.BOLD)
        val line = TextView(parent.context)
        row.addView(title)
        row.addView(line)
        return ViewHolder(row, title, line)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = rows[position].first
        holder.line.text = rows[position].second
        holder.line.visibility = if (rows[position].second.isEmpty()) View.GONE else View.VISIBLE
        // adapterPosition is read when the tap happens, so the reported index stays right after
        // rows shift. A tap on a row being removed, which reports -1, is ignored.
        holder.itemView.setOnClickListener { if (holder.adapterPosition >= 0) onClick?.invoke(holder.adapterPosition) }
    }

    override fun getItemCount(): Int = rows.size

    class ViewHolder(view: View, val title: TextView, val line: TextView) : RecyclerView.ViewHolder(view)
}

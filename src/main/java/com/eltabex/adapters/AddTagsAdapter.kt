/*
 * Binds each Colors entry to a plain View, 40 dp square with 6 dp margins, painted as an oval
 * GradientDrawable in the entry's colour. Selection lives in the entries' colorSelected fields,
 * not in the adapter. So it survives rebinding, and the caller's list reflects the choice.
 */
package com.eltabex.adapters

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.eltabex.model.Colors

/**
 * Colour swatches for a new label. Tapping one marks it selected (a dark ring) and hands its
 * colour code to the listener.
 */
class AddTagsAdapter(private val colors: ArrayList<Colors>, private val listener: AddTagsClick)
    : RecyclerView.Adapter<AddTagsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val density = parent.resources.displayMetrics.density
        val swatch = View(parent.context)
        // Sizes scale with density: at density 2 a swatch is 80 px across with 12 px margins.
        val size = (40 * density).toInt()
        val params = RecyclerView.LayoutParams(size, size)
        val margin = (6 * density).toInt()
        params.setMargins(margin, margin, margin, margin)
        swatch.layoutParams = params
        return ViewHolder(swatch)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = colors[position]
        val circle = GradientDrawable()
        circle.shape = GradientDrawable.OVAL
        // item.color must be a string Color.parseColor accepts, such as "#FF5722".
        circle.setColor(Color.parseColor(item.color))
        if (item.colorSelected == 1) {
            circle.setStroke((3 * holder.swatch.resources.displayMetrics.density).toInt(), Color.DKGRAY)
        }
        holder.swatch.background = circle
        holder.swatch.setOnClickListener {
            // Every entry is cleared first, so at most one is selected. The full refresh then
            // removes the old ring and draws the new one.
            for (color in colors) color.colorSelected = 0
            item.colorSelected = 1
            notifyDataSetChanged()
            listener.onClickListener(item.color)
        }
    }

    override fun getItemCount(): Int = colors.size

    class ViewHolder(val swatch: View) : RecyclerView.ViewHolder(swatch)

    interface AddTagsClick {
        fun onClickListener(selectedColor: String)
    }
}

/*
 * Builds one TextView chip per tag with a GradientDrawable background and lays the chips out as a
 * flow. onMeasure and onLayout walk the children in the same order with the same wrap rule, so the
 * measured size matches where the chips end up. setTags always clears the old chips first, so each
 * call replaces rather than appends.
 */
package com.eltabex.utils.androidtagview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView

/**
 * Shows tags as rounded chips that wrap onto new lines, left to right.
 */
class TagContainerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Gap in pixels both between chips in a row and between rows, fixed at construction from the
     * display density.
     */
    private val spacing = dp(6)

    /** Replaces the chips with one per tag, in the default colours. */
    fun setTags(tags: List<String>) {
        setTags(tags, emptyList())
    }

    /**
     * Replaces the chips with one per tag. colors[i] styles tag i as {background, border, text,
     * selected background}; a tag without colours gets grey with dark text.
     */
    fun setTags(tags: List<String>, colors: List<IntArray>) {
        removeAllViews()
        for (i in tags.indices) {
            // Arrays with fewer than three entries, or tags beyond colors' size, fall back to the
            // defaults, since indices 0 to 2 are read below.
            val color = colors.getOrNull(i)?.takeIf { it.size >= 3 } ?: DEFAULT_COLORS
            val chip = TextView(context)
            chip.text = tags[i]
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            chip.setTextColor(color[2])
            chip.setPadding(dp(10), dp(4), dp(10), dp(4))
            val background = GradientDrawable()
            background.cornerRadius = dp(12).toFloat()
            background.setColor(color[0])
            background.setStroke(dp(1), color[1])
            chip.background = background
            addView(chip)
        }
    }

    fun removeAllTags() {
        removeAllViews()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // UNSPECIFIED means no limit, so every chip goes on one row.
        val maxWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
                else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        var usedWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // x > 0 lets a chip wider than the row still sit alone on a row instead of wrapping
            // forever; e.g. maxWidth 200, spacing 6, chips 120 and 90: 126 + 90 > 200, so the
            // second chip starts row two.
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + spacing
                rowHeight = 0
            }
            x += child.measuredWidth + spacing
            // x already includes a trailing gap, which is taken off to get the row's real right
            // edge.
            usedWidth = maxOf(usedWidth, x - spacing)
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        val width = usedWidth + paddingLeft + paddingRight
        val height = y + rowHeight + paddingTop + paddingBottom
        // resolveSize keeps the wanted size under AT_MOST, caps it at the limit when larger, and
        // takes the given size under EXACTLY.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Right edge in this view's own coordinates; it has to give the same limit as onMeasure's
        // maxWidth, or chips would land on other rows than were measured.
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            // Same wrap rule as onMeasure, shifted by paddingLeft.
            if (x > paddingLeft && x + child.measuredWidth > maxRight) {
                x = paddingLeft
                y += rowHeight + spacing
                rowHeight = 0
            }
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            x += child.measuredWidth + spacing
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
    }

    private fun dp(value: Int): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    private companion object {
        val DEFAULT_COLORS = intArrayOf(Color.parseColor("#EEEEEE"), Color.parseColor("#BDBDBD"), Color.parseColor("#424242"))
    }
}

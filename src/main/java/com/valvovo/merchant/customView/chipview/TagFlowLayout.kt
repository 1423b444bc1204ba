/*
 * Tags are built only when adapter is assigned. maxSelectCount is read only at that moment, so
 * setMaxSelectCount must be called before the adapter is set for the limit to apply.
 */
package com.valvovo.merchant.customView.chipview

import android.content.Context
import android.util.AttributeSet

/**
 * A FlowLayout showing one tag per item of its adapter, for display only: the tags take no
 * touches, so a tap reaches the layout's parent. At most maxSelectCount tags are shown (-1: all).
 */
class TagFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FlowLayout(context, attrs, defStyle) {

    private var maxSelectCount = -1

    /** Setting an adapter replaces every tag with the adapter's views. */
    var adapter: TagAdapter<*>? = null
        set(value) {
            field = value
            removeAllViews()
            if (value != null) addTags(value)
        }

    fun setMaxSelectCount(count: Int) {
        maxSelectCount = count
    }

    private fun <T> addTags(adapter: TagAdapter<T>) {
        // With maxSelectCount 3 and five items, positions 0 to 2 become tags. Any negative count
        // means every item.
        val count = if (maxSelectCount < 0) adapter.count else minOf(adapter.count, maxSelectCount)
        for (position in 0 until count) {
            val tag = adapter.getView(this, position, adapter.getItem(position))
            tag.isClickable = false
            addView(tag)
        }
    }
}

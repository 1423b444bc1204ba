/*
 * Vertical scrolling needs both the flag and the base manager's own answer, so turning the flag on
 * never adds scrolling the grid would not otherwise have.
 */
package com.valvovo.merchant.plugin

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * A two-column grid whose own scrolling can be turned off, for lists laid out inside a scrolling
 * page.
 */
class CustomGridLayoutManager(context: Context) : GridLayoutManager(context, 2) {
    private var isScrollEnabled = true

    fun setScrollEnabled(flag: Boolean) {
        isScrollEnabled = flag
    }

    override fun canScrollVertically(): Boolean = isScrollEnabled && super.canScrollVertically()
}

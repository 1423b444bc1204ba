/*
 * Swaps the default smooth scroll for a LinearSmoothScroller whose vertical snap is SNAP_TO_START.
 * The target therefore ends at the top edge instead of stopping wherever it first becomes fully
 * visible. Only smoothScrollToPosition changes; scrollToPosition keeps the default behaviour.
 */
package com.valvovo.merchant.plugin

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list whose smoothScrollToPosition glides until the item is at the top.
 */
class LinearLayoutManagerWithSmoothScroller(context: Context) : LinearLayoutManager(context, VERTICAL, false) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}

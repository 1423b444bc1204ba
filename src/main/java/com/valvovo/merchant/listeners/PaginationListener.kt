/*
 * Scroll listener that asks a subclass to load more rows once a RecyclerView reaches its last
 * item. Subclasses report loading and last-page state, and loadMoreItems is triggered only when
 * neither holds.
 */
package com.valvovo.merchant.listeners

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class PaginationListener(var layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        if (!isLoading() && !isLastPage()) {
            // Example: 4 visible rows starting at index 6 with 10 items gives 10 >= 10, so a load
            // starts; with only 9 items the PAGE_SIZE check blocks it.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                    && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
                loadMoreItems()
            }
        }
    }

    /**
     * Called from the scroll callback, so it repeats on every further scroll until isLoading
     * returns true.
     */
    protected abstract fun loadMoreItems()


    abstract fun isLastPage(): Boolean

    abstract fun isLoading(): Boolean

    companion object {
        val PAGE_START = 1
        private val PAGE_SIZE = 10
    }
}

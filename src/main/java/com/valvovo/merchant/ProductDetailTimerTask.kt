/*
 * Each time the timer fires, moves the product image pager one page forward, wrapping to the first
 * image after the last, with all view work posted to the UI thread.
 */
package com.valvovo.merchant

import androidx.viewpager.widget.ViewPager
import java.util.TimerTask

class ProductDetailTimerTask(private val detailActivity: ProductDetailActivity) : TimerTask() {
    override fun run() {
        detailActivity.runOnUiThread {
            val size = detailActivity.productDescription!!.listingImages!!.size
            // With 3 images, page 1 moves to 2, and page 2 wraps to 0 because 3 is not greater
            // than 2 + 1.
            if (size > detailActivity.findViewById<ViewPager>(R.id.viewpager).currentItem + 1) {
                detailActivity.findViewById<ViewPager>(R.id.viewpager).currentItem = detailActivity.findViewById<ViewPager>(R.id.viewpager).currentItem + 1
            } else {
                detailActivity.findViewById<ViewPager>(R.id.viewpager).currentItem = 0
            }
        }
    }
}

/*
 * Supplies ViewPager pages that each show one image, which Glide loads from a URL string in the
 * path list and shows a placeholder drawable for while loading. Each page is inflated from a
 * layout whose root must be a RelativeLayout, because isViewFromObject and destroyItem cast the
 * page key to that type. While pages scroll, the adapter sends a "current/total" label to the
 * OnImageChanged callback. The single flag chooses between two load branches that load the same
 * URL with the same options.
 */
package com.valvovo.merchant.adapter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.valvovo.merchant.R
import com.talreRix.listeners.OnImageChanged

import java.net.URL

class FullScreenImageAdapter(
    private val _activity: Activity,
    private val _imagePaths: ArrayList<String>,
    private var single: Boolean = false,
    var param: OnImageChanged
) : PagerAdapter() {
    private lateinit var imgDisplay: ImageView
    private var inflater: LayoutInflater? = null
    private var position: Int? = 0
    override fun getCount(): Int {
        return this._imagePaths.size
    }

    override fun isViewFromObject(
        view: View,
        `object`: Any
    ): Boolean {
        // instantiateItem returns the inflated root view as the page key, so an identity
        // comparison is enough to match a view to its page.
        return view === (`object` as RelativeLayout)
    }

    override fun instantiateItem(
        container: ViewGroup,
        position: Int
    ): Any {
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        this.position = position
        inflater =
            _activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val viewLayout =
            inflater!!.inflate(R.layout.layout_fullscreen_image, container, false)

        imgDisplay = viewLayout.findViewById<View>(R.id.imgDisplay) as ImageView
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888

        try {
            if (single) {
                // The URL constructor throws MalformedURLException for a path without a valid
                // protocol. The outer catch prints it, and the page is still added, with no image
                // or placeholder set.
                val url = URL(_imagePaths[position])
                Glide.with(_activity).load(url)
                    .apply(RequestOptions().placeholder(R.drawable.default_image)).into(imgDisplay)
            } else {
                val url = URL(_imagePaths[position])
                try {
                    Glide.with(_activity).load(url)
                        .apply(RequestOptions().placeholder(R.drawable.default_image)).into(imgDisplay)
                } catch (e: Exception) {

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        (container as ViewPager).addView(viewLayout)
        container.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                if(param != null) {
                    // The position here is the zero-based index of the leftmost visible page, so
                    // adding 1 gives a one-based label. For example, index 2 with 5 paths gives
                    // "3/5".
                    param.imageChanged("${position + 1}/" + this@FullScreenImageAdapter._imagePaths.size)
                }
            }

        })
        // The view itself is returned as the key that isViewFromObject and destroyItem later
        // receive.
        return viewLayout
    }

    override fun destroyItem(
        container: ViewGroup,
        position: Int,
        `object`: Any
    ) {
        (container as ViewPager).removeView(`object` as RelativeLayout)
    }
}

/*
 * Builds ViewPager pages that each show one listing image through Glide, with the default drawable
 * as both placeholder and error image. A null or empty image URL skips loading and leaves the view
 * as inflated. A tap on an image goes to the callback registered through setonItemClick, with an
 * empty string, null and the page position.
 */
package com.valvovo.merchant.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.valvovo.merchant.Module.AppConfig.product.ListingImage
import com.valvovo.merchant.R
import com.valvovo.merchant.listeners.OnListItemSelectedListeners

class MyCustomPagerAdapter(
    var context: Context,
    var images: List<ListingImage>
) : PagerAdapter() {
    var layoutInflater: LayoutInflater
    var callBack: OnListItemSelectedListeners? = null
    override fun getCount(): Int {
        return images.size
    }

    override fun isViewFromObject(
        view: View,
        p1: Any
    ): Boolean {
        // The page key is the inflated root view, so identity decides the match. The cast throws
        // if the layout root is not a RelativeLayout.
        return view === p1 as RelativeLayout
    }

    override fun instantiateItem(
        container: ViewGroup,
        position: Int
    ): Any {
        val itemView =
            layoutInflater.inflate(R.layout.viewpager_imageview, container, false)
        val imageView =
            itemView.findViewById<View>(R.id.imageViewPager) as ImageView
        container.addView(itemView)

        if (!images[position].getImageUrl.isNullOrEmpty()) {
            Glide.with(context)
                .load(images[position].getImageUrl)
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .into(imageView)

        }

        imageView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (callBack != null)
                    // The position is captured when the page is created, and the first two
                    // arguments are always an empty string and null.
                    callBack?.onListItemSelected("", null, position)
            }

        })
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // This removes the same root view that instantiateItem added and returned.
        container.removeView(obj as RelativeLayout)
    }

    /**
     * The click handler reads callBack at tap time, so a listener set after pages exist still
     * receives taps.
     */
    fun setonItemClick(listener: OnListItemSelectedListeners) {
        callBack = listener
    }

    init {
        layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }
}

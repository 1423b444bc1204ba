/*
 * Wraps one Glide request in a stateless singleton: it sets the same drawable as placeholder and
 * error image, picks a crop from shape, and ties the load to the activity.
 */
package com.eltabex.utils

import android.app.Activity
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Loads remote images into views with Glide, showing the placeholder while loading and on error.
 */
class LoadImageFile private constructor() {

    /**
     * shape 1 crops the image to a circle (profile pictures); any other value centre-crops it.
     * Nothing is loaded for a missing or finishing activity, which Glide would reject.
     */
    fun loadImage(activity: Activity?, url: String?, @DrawableRes placeholder: Int, imageView: ImageView, shape: Int) {
        if (activity == null || activity.isFinishing || activity.isDestroyed) return
        // One drawable for both states keeps the view showing it when url is null or the download
        // fails.
        var options = RequestOptions().placeholder(placeholder).error(placeholder)
        options = if (shape == CIRCLE) options.circleCrop() else options.centerCrop()
        // Glide.with(activity) binds the request to that activity's lifecycle, so it is cleared
        // when the activity is destroyed.
        Glide.with(activity).load(url).apply(options).into(imageView)
    }

    companion object {
        const val CIRCLE = 1
        private val instance = LoadImageFile()

        @JvmStatic
        fun getInstance(): LoadImageFile = instance
    }
}

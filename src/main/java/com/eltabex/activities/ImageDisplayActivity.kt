/*
 * Shows a zoomable image, loading the thumbnail first and then the full image.
 */
package com.eltabex.activities

import android.os.Bundle
import com.bumptech.glide.Glide
import com.eltabex.model.Image
import com.eltabex.utils.zoomview.ZoomageView

/**
 * Shows one image ("image": an Image) full screen, zoomable, titled with its sender.
 */
class ImageDisplayActivity : FuguBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = ZoomageView(this)
        setContentView(view)
        // Without an "image" extra, the screen closes straight away.
        val image = intent.getSerializableExtra("image") as Image? ?: return finish()
        title = image.senderName
        Glide.with(this).load(image.url).thumbnail(Glide.with(this).load(image.thumbnailUrl)).into(view)
    }
}

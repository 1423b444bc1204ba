/*
 * Builds its layout in code: a VideoView, centred in a FrameLayout. It then attaches the platform
 * MediaController and starts playing the given url at once.
 */
package com.eltabex.activities

import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.VideoView

/**
 * Plays one video ("url": a local path or an address) with the platform's controls; "title" names
 * the screen.
 */
class VideoPlayerActivity : FuguBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val frame = FrameLayout(this)
        val video = VideoView(this)
        frame.addView(video, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setContentView(frame)
        title = intent.getStringExtra("title")
        // Without a url the screen closes at once. The view is already set, so nothing else needs
        // undoing.
        val url = intent.getStringExtra("url") ?: return finish()
        // The controller is anchored to the video, so its bar is placed over the player.
        video.setMediaController(MediaController(this).also { it.setAnchorView(video) })
        video.setVideoPath(url)
        video.start()
    }
}

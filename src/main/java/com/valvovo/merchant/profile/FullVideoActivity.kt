/*
 * Plays one video full screen, picking at creation between a YouTube player view, an ExoPlayer for
 * a media URI, or a WebView showing the Vimeo player page, based on the integer "VideoType" extra,
 * while "VideoIdURL" gives the id or address. onCreate reads both extras, and initPlayerUi then
 * sends control to exactly one initializer and wires the back icon. The YouTube and ExoPlayer
 * paths save the frame's starting layout params so their fullscreen button can switch between
 * those and match-parent params, and then fullScreenVideo flips the requested orientation. The
 * ExoPlayer lives in player from creation until onDestroy releases it, and back handling stops and
 * rewinds it first.
 */
package com.valvovo.merchant.profile

import android.annotation.SuppressLint
import android.app.PictureInPictureParams
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.valvovo.merchant.R
import com.valvovo.merchant.structure.BaseActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController

class FullVideoActivity : BaseActivity() {

    /**
     * Holds the ExoPlayer position taken just before entering picture-in-picture.
     */
    private var videoPosition = 0L

    /**
     * Non-null only on the VideoType 1 path, from initializePlayer until onDestroy releases it.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Set to the YouTube player once it reports ready.
     */
    private var youTubePlaying: YouTubePlayer? = null
    /**
     * The videoFrame layout params saved before any fullscreen toggle, and put back when the
     * toggle leaves landscape.
     */
    private var originalFrameParams: android.view.ViewGroup.LayoutParams? = null

    /**
     * Start point passed to seekTo, together with currentWindow; both stay 0 here, so playback
     * starts at the beginning of the first item.
     */
    private var playbackPosition: Long = 0
    private var currentWindow = 0
    /**
     * 0 selects YouTube, 1 ExoPlayer and 2 the Vimeo WebView; any other value sets up no player,
     * and only the back icon is wired.
     */
    private var VideoType = 0
    private var videoIdURL: String = ""
    /**
     * When true, ExoPlayer starts playing as soon as it has buffered enough after prepare.
     */
    private var playWhenReady = true

    // lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_video)
        // The !! throws if the activity was started with no extras at all, while a missing key
        // falls back to 0 (YouTube) or an empty id.
        VideoType = intent.extras!!.getInt("VideoType", 0)
        videoIdURL = intent.extras!!.getString("VideoIdURL", "")
        // FLAG_FULLSCREEN hides the status bar; the same flag is set again after every configuration change.
        with(window) { setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN) }
        // Must come after setContentView and after the extras are read, because the initializers
        // look up views and use VideoType and videoIdURL.
        initPlayerUi()
    }


    // ui > init

    @SuppressLint("ClickableViewAccessibility")
    private fun initPlayerUi() {
        if (VideoType == 0) {
            initializeYoutubePlayer()

        } else if (VideoType == 1) {
            initializePlayer()

        } else if (VideoType == 2) {
            initVimeoVideo()
        }

        // Goes through onBackPressed first, then stops and rewinds the ExoPlayer when one exists.
        findViewById<ImageView>(R.id.backIV).setOnClickListener {
            onBackPressed()
            if (player != null) {
                player!!.playWhenReady = false
                player!!.stop()
                player!!.seekTo(0)
            }
        }
    }

    private fun initializeYoutubePlayer() {
        findViewById<PlayerView>(R.id.playerView).visibility = View.GONE
        findViewById<YouTubePlayerView>(R.id.youtubePlayerView).visibility = View.VISIBLE

        // Saved here, before the fullscreen button can replace them, so the portrait layout can be
        // restored later.
        originalFrameParams = findViewById<FrameLayout>(R.id.videoFrame).layoutParams

        // Registering the view as an observer lets it follow this activity's lifecycle events.
        lifecycle.addObserver(findViewById<YouTubePlayerView>(R.id.youtubePlayerView))

        YouTubePlayerTracker()

        // YouTube player 11 has no getPlayerUiController(): its default controls need the ready
        // player, so they are built and set up once it is ready.
        val youTubePlayerView = findViewById<YouTubePlayerView>(R.id.youtubePlayerView)
        // Runs once the player is ready, because the controller is built from both the view and
        // the ready player.
        youTubePlayerView.getYouTubePlayerWhenReady(object : YouTubePlayerCallback {
            override fun onYouTubePlayer(youTubePlayer: YouTubePlayer) {
                val playerUiController = DefaultPlayerUiController(youTubePlayerView, youTubePlayer)
                youTubePlayerView.setCustomPlayerUi(playerUiController.rootView)
                playerUiController.showVideoTitle(false)
                    .showMenuButton(false)
                    .showFullscreenButton(false)
                    .showVideoTitle(false)
                    .showYouTubeButton(false)
                    .setVideoTitle("my title")
                    .showBufferingProgress(true)

                // Hides these two views by id inside the custom UI that was just set.
                youTubePlayerView.findViewById<ImageView>(R.id.menu_button).visibility = View.GONE
                youTubePlayerView.findViewById<TextView>(R.id.video_title).visibility = View.GONE
            }
        })


        // load  video
        findViewById<YouTubePlayerView>(R.id.youtubePlayerView).addYouTubePlayerListener(object :
            AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                // The second argument is the start time in seconds, so playback begins 1 second
                // into the video.
                youTubePlayer.loadVideo(videoIdURL, 1f)
                youTubePlaying = youTubePlayer
            }
        })


        findViewById<YouTubePlayerView>(R.id.youtubePlayerView).findViewById<ImageView>(R.id.fullVideoBT)
            .setOnClickListener {
                // The orientation is read before it changes. A tap in portrait stretches the frame
                // to match parent and shows the minimize icon, then fullScreenVideo asks for
                // landscape; a tap in landscape puts back the saved params and the fullscreen
                // icon.
                if (checkLandscapeOrientation()) {
                    ((findViewById<FrameLayout>(R.id.videoFrame)) as FrameLayout).layoutParams =
                        originalFrameParams
                    (((findViewById<YouTubePlayerView>(R.id.youtubePlayerView))).findViewById<ImageView>(
                        R.id.fullVideoBT
                    )).setImageDrawable(
                        ContextCompat.getDrawable(
                            this.baseContext,
                            R.drawable.ic_fullscreen
                        )
                    )

                } else {
                    // RelativeLayout params are used, so the frame's parent has to be a
                    // RelativeLayout for them to apply.
                    val params =
                        RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                        )
                    findViewById<FrameLayout>(R.id.videoFrame).layoutParams = params
                    (((findViewById<YouTubePlayerView>(R.id.youtubePlayerView))).findViewById<ImageView>(
                        R.id.fullVideoBT
                    )).setImageDrawable(
                        ContextCompat.getDrawable(
                            this.baseContext,
                            R.drawable.ic_minimize_vd
                        )
                    )

                }
                fullScreenVideo()
            }


    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initVimeoVideo() {
        findViewById<RelativeLayout>(R.id.webViewRLL).visibility = View.VISIBLE
        findViewById<PlayerView>(R.id.playerView).visibility = View.GONE
        findViewById<YouTubePlayerView>(R.id.youtubePlayerView).visibility = View.GONE
        findViewById<FrameLayout>(R.id.videoFrame).visibility = View.GONE
        findViewById<WebView>(R.id.webView).settings.setSupportZoom(true)
        findViewById<WebView>(R.id.webView).settings.builtInZoomControls = false
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        // With no cache, every load fetches the page from the network again.
        findViewById<WebView>(R.id.webView).settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // The value is added as a path segment, so on this path it is a bare video id, not a full
        // URL as on the ExoPlayer path.
        findViewById<WebView>(R.id.webView)
            .loadUrl("https://player.vimeo.com/video/$videoIdURL")
        findViewById<WebView>(R.id.webView).setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Requests the opposite of the current orientation. The back icon is hidden while going to
     * landscape and shown again when returning to portrait.
     */
    private fun fullScreenVideo() {
        if (checkLandscapeOrientation()) {
            changeOrientationToLandscape(false)
            findViewById<ImageView>(R.id.backIV).visibility = View.VISIBLE
        } else {
            changeOrientationToLandscape(true)
            findViewById<ImageView>(R.id.backIV).visibility = View.GONE
        }
    }


    @RequiresApi(api = 24)
    private fun PictureInPictureMode() {
        // Runs only on API 24+ devices that report the picture-in-picture feature. Inside it, API
        // 24–25 gets a toast instead, because PictureInPictureParams needs API 26.
        if (24 <= Build.VERSION.SDK_INT && packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            if (player != null) {
                videoPosition = player!!.currentPosition
                // The controls are turned off so the small window shows only the video.
                findViewById<PlayerView>(R.id.playerView).useController = false
            }
            if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                val params = PictureInPictureParams.Builder()
                enterPictureInPictureMode(params.build())
            } else {
                Toast.makeText(
                    this,
                    "Your device doesn't supports PIP",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun initializePlayer() {
        findViewById<PlayerView>(R.id.playerView).visibility = View.VISIBLE
        findViewById<YouTubePlayerView>(R.id.youtubePlayerView).visibility = View.GONE

        originalFrameParams = findViewById<FrameLayout>(R.id.videoFrame).layoutParams

        val trackSelector = DefaultTrackSelector(this)
        // Limits track selection to standard-definition video sizes.
        trackSelector.setParameters(trackSelector.buildUponParameters()
            .setMaxVideoSizeSd())
        player = SimpleExoPlayer.Builder(this)
            .setTrackSelector(trackSelector)
            .build()

        findViewById<PlayerView>(R.id.playerView).player = player
        findViewById<PlayerView>(R.id.playerView).setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)

        // On this path the extra is used directly as the media URI.
        val mediaItem = MediaItem.fromUri(videoIdURL)
        player!!.setMediaItem(mediaItem)
        player!!.playWhenReady = playWhenReady
        player!!.seekTo(currentWindow, playbackPosition)
        // prepare starts loading; because playWhenReady was set just before, playback begins once
        // enough has buffered.
        player!!.prepare()

        findViewById<PlayerView>(R.id.playerView).findViewById<ImageView>(R.id.fullVideo)
            .setOnClickListener {
                // Same toggle as the YouTube button. In addition, entering fullscreen sets the
                // fill resize mode, which stretches the video to the frame's size without keeping
                // its aspect ratio. Only this branch changes the resize mode, so it stays set
                // after returning to portrait.
                if (checkLandscapeOrientation()) {
                    ((findViewById<FrameLayout>(R.id.videoFrame)) as FrameLayout).layoutParams =
                        originalFrameParams
                    (((findViewById<PlayerView>(R.id.playerView))).findViewById<ImageView>(R.id.fullVideo)).setImageDrawable(
                        ContextCompat.getDrawable(
                            this.baseContext,
                            R.drawable.ic_fullscreen
                        )
                    )

                } else {
                    val params =
                        RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                        )
                    findViewById<FrameLayout>(R.id.videoFrame).layoutParams = params as android.view.ViewGroup.LayoutParams?
                    findViewById<PlayerView>(R.id.playerView).resizeMode =
                        AspectRatioFrameLayout.RESIZE_MODE_FILL


                    (((findViewById<PlayerView>(R.id.playerView))).findViewById<ImageView>(R.id.fullVideo)).setImageDrawable(
                        ContextCompat.getDrawable(
                            this.baseContext,
                            R.drawable.ic_minimize_vd
                        )
                    )

                }
                fullScreenVideo()
            }
    }

    /**
     * true asks for landscape and false for portrait; either value fixes the orientation instead
     * of following the sensor.
     */
    fun changeOrientationToLandscape(shouldLandscape: Boolean) = run {
        requestedOrientation =
            if (!shouldLandscape) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * Reports the current configuration, not the requested one, so straight after
     * changeOrientationToLandscape it can still return the old value.
     */
    fun checkLandscapeOrientation(): Boolean =
        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Sets the fullscreen flag again after each configuration change, such as a rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        with(window) { setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN) }
    }


    /**
     * Any activity-level back press lands here, including the one from the back icon.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        // The player is stopped and rewound here; its resources are released in onDestroy.
        if (player != null) {
            player!!.playWhenReady = false
            player!!.stop()
            player!!.seekTo(0)
        }
    }

    override fun onDestroy() {
        // Frees the player's resources. Setting the field to null means the null checks elsewhere
        // skip a released player. This is done before super.onDestroy.
        player?.release()
        player = null
        super.onDestroy()
    }
}

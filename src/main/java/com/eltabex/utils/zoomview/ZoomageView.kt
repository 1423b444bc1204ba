/*
 * Feeds every touch to a ScaleGestureDetector and, on each scale step, sets the view's own scale
 * and pivot, so the framework magnifies the whole view rather than changing the image matrix.
 */
package com.eltabex.utils.zoomview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView the user can pinch to zoom, between 1x and MAX_SCALE, around the pinch centre.
 */
class ZoomageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // scaleFactor is relative to the previous step, so it is multiplied onto the current
            // scale; e.g. 2.0 times 3.0 gives 6, clamped to 4.
            val scale = (scaleX * detector.scaleFactor).coerceIn(1f, MAX_SCALE)
            pivotX = detector.focusX
            pivotY = detector.focusY
            scaleX = scale
            scaleY = scale
            return true
        }
    })

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        // Returning true claims the gesture, so the move and up events that follow keep arriving
        // here.
        return true
    }

    private companion object {
        const val MAX_SCALE = 4f
    }
}

// Stands in for the CrystalRangeSeekbar library (com.crystal.crystalrangeseekbar), which no
// registry serves: a horizontal bar with draggable thumbs (ThumbBar), and the one-thumb seekbar.
package com.crystal.crystalrangeseekbar.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/** Draws a bar with one thumb per position (0..1 along the bar) and moves the nearest thumb on touch. */
abstract class ThumbBar(context: Context, attrs: AttributeSet?, thumbs: Int) : View(context, attrs) {
    protected var minValue = 0f
    protected var maxValue = 100f
    protected val positions = FloatArray(thumbs) { it.toFloat() }
    protected var barColor = Color.LTGRAY
    protected var highlightColor = Color.DKGRAY
    protected var thumbColor = Color.BLACK
    protected var cornerRadius = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = 10 * resources.displayMetrics.density
    private var dragged = -1

    protected fun valueAt(thumb: Int) = minValue + positions[thumb] * (maxValue - minValue)

    /** Called when a drag ends. */
    protected open fun onFinalValue() {}

    private val barLeft get() = paddingLeft + radius
    private val barRight get() = width - paddingRight - radius
    private fun xOf(position: Float) = barLeft + position * (barRight - barLeft)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (2 * radius).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize((4 * radius).toInt(), widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val half = radius / 4
        paint.color = barColor
        canvas.drawRoundRect(barLeft, cy - half, barRight, cy + half, cornerRadius, cornerRadius, paint)
        paint.color = highlightColor
        val from = if (positions.size > 1) xOf(positions[0]) else barLeft
        canvas.drawRoundRect(from, cy - half, xOf(positions.last()), cy + half, cornerRadius, cornerRadius, paint)
        paint.color = thumbColor
        positions.forEach { canvas.drawCircle(xOf(it), cy, radius, paint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || barRight <= barLeft) return false
        val position = ((event.x - barLeft) / (barRight - barLeft)).coerceIn(0f, 1f)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                dragged = positions.indices.minByOrNull { abs(positions[it] - position) }!!
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragged >= 0) onFinalValue()
                dragged = -1
                if (event.actionMasked == MotionEvent.ACTION_UP) performClick()
                return true
            }
        }
        if (dragged >= 0) {
            val low = if (dragged > 0) positions[dragged - 1] else 0f
            val high = if (dragged < positions.size - 1) positions[dragged + 1] else 1f
            positions[dragged] = position.coerceIn(low, high)
            invalidate()
        }
        return true
    }
}

/**
 * The library's own XML attributes (bar and thumb colours, corner radius, min and max value) are
 * not read here, since attrs only reaches View; the library's CrystalSeekbar applies them when
 * inflated from a layout.
 */
class CrystalSeekbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ThumbBar(context, attrs, 1) {

    fun setBarColor(color: Int): CrystalSeekbar = apply { barColor = color; invalidate() }

    fun setBarHighlightColor(color: Int): CrystalSeekbar = apply { highlightColor = color; invalidate() }

    fun setLeftThumbColor(color: Int): CrystalSeekbar = apply { thumbColor = color; invalidate() }

    fun setCornerRadius(radius: Float): CrystalSeekbar = apply { cornerRadius = radius; invalidate() }
}

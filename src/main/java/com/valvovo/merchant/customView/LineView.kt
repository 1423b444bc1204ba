/*
 * The setters store the labels, the lines and the display options, then ask for a redraw.
 * onMeasure asks for 48dp per point and a fixed 200dp height, and onDraw lays everything out from
 * the current size. onDraw first draws the guide and label of every point slot, then each data
 * list in order with its path, dots and popups. Later lines therefore paint over earlier ones. The
 * vertical scale runs from 0 to the largest value across all lines.
 */
package com.valvovo.merchant.customView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import im.dacer.androidcharts.R

/**
 * A line chart: one line per data list, over evenly spaced points labelled by the bottom texts.
 * Optional dotted guide lines mark each point, and popups (popup_* drawables) show point values.
 */
class LineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {

    /**
     * Pixels per dp; every size in this view is given in dp and multiplied by this.
     */
    private val density = resources.displayMetrics.density
    private var bottomTextList: List<String> = ArrayList()
    private var dataList: List<List<Int>> = ArrayList()
    private var drawDotLine = false
    /**
     * By default, popups show on each line's highest and lowest points only.
     */
    private var showPopup = SHOW_POPUPS_MAXMIN_ONLY

    /**
     * linePaint and dotPaint are shared by all lines and recoloured for each line inside onDraw.
     */
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 2 * density }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val gridPaint = Paint().apply {
        color = Color.LTGRAY; style = Paint.Style.STROKE; strokeWidth = density
        // The dash pattern is 4dp drawn, then 4dp gap, for the optional guide lines.
        pathEffect = DashPathEffect(floatArrayOf(4 * density, 4 * density), 0f)
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY; textSize = 12 * density; textAlign = Paint.Align.CENTER
    }
    /**
     * Copies textPaint, so popup text keeps the same size and centring but is drawn in white on
     * the popup drawable.
     */
    private val popupTextPaint = Paint(textPaint).apply { color = Color.WHITE }

    fun setDrawDotLine(drawDotLine: Boolean) {
        this.drawDotLine = drawDotLine
        invalidate()
    }

    /** One of SHOW_POPUPS_ALL, SHOW_POPUPS_MAXMIN_ONLY, SHOW_POPUPS_NONE. */
    fun setShowPopup(popupType: Int) {
        showPopup = popupType
        invalidate()
    }

    fun setBottomTextList(bottomTextList: ArrayList<String>) {
        this.bottomTextList = bottomTextList
        // Labels change the measured width, so a new layout pass is requested before the redraw.
        requestLayout()
        invalidate()
    }

    fun setDataList(dataList: ArrayList<ArrayList<Int>>) {
        this.dataList = dataList
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // At least one slot, so an empty chart still measures 48dp wide; 7 labels at density 2 ask
        // for 7 x 48 x 2 = 672px plus padding, and resolveSize caps that at the parent's limit
        // under AT_MOST.
        val points = maxOf(bottomTextList.size, dataList.maxOfOrNull { it.size } ?: 0, 1)
        val width = (points * STEP_DP * density).toInt() + paddingLeft + paddingRight
        val height = (HEIGHT_DP * density).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val points = maxOf(bottomTextList.size, dataList.maxOfOrNull { it.size } ?: 0)
        // With neither labels nor data there is nothing to lay out, and the slot width below would
        // divide by zero.
        if (points == 0) return
        val step = (width - paddingLeft - paddingRight).toFloat() / points
        // 28dp above the plot is kept free for popups and 24dp below it for labels.
        val top = paddingTop + POPUP_DP * density
        val bottom = height - paddingBottom - BOTTOM_TEXT_DP * density
        // At least 1, so all-zero or empty data still scales without a division by zero.
        val maxValue = maxOf(dataList.flatten().maxOrNull() ?: 0, 1)
        // Centre of slot i: with a 480px content width and 4 points, step is 120 and the points
        // sit 60, 180, 300 and 420px past paddingLeft.
        fun x(i: Int) = paddingLeft + step * (i + 0.5f)
        // 0 maps to bottom and maxValue to top; with top 56, bottom 352 and maxValue 100, a value
        // of 50 lands at 352 - 296 x 50 / 100 = 204.
        fun y(value: Int) = bottom - (bottom - top) * value / maxValue

        for (i in 0 until points) {
            if (drawDotLine) canvas.drawLine(x(i), top, x(i), bottom, gridPaint)
            // Labels are centred under their slot, 4dp above the bottom padding, and slots beyond
            // the end of the label list get no label.
            bottomTextList.getOrNull(i)?.let { canvas.drawText(it, x(i), height - paddingBottom - 4 * density, textPaint) }
        }
        dataList.forEachIndexed { line, values ->
            val colour = COLOURS[line % COLOURS.size]
            linePaint.color = colour
            dotPaint.color = colour
            val path = Path()
            // The first value starts the path and each later value extends it, so a line with a
            // single value draws only its dot.
            values.forEachIndexed { i, v -> if (i == 0) path.moveTo(x(i), y(v)) else path.lineTo(x(i), y(v)) }
            canvas.drawPath(path, linePaint)
            values.forEachIndexed { i, v -> canvas.drawCircle(x(i), y(v), 3 * density, dotPaint) }
            val max = values.maxOrNull()
            val min = values.minOrNull()
            values.forEachIndexed { i, v ->
                if (showPopup == SHOW_POPUPS_ALL || (showPopup == SHOW_POPUPS_MAXMIN_ONLY && (v == max || v == min)))
                    drawPopup(canvas, v.toString(), x(i), y(v), POPUPS[line % POPUPS.size])
            }
        }
    }

    private fun drawPopup(canvas: Canvas, text: String, x: Float, y: Float, drawableId: Int) {
        // When the drawable cannot be loaded, the popup is skipped silently.
        val popup = ContextCompat.getDrawable(context, drawableId) ?: return
        // The popup is the text width plus 6dp on each side, measured with textPaint, which has
        // the same size as the popup text.
        val halfWidth = (textPaint.measureText(text) / 2 + 6 * density).toInt()
        val popupHeight = (POPUP_DP - 4) * density
        // The popup is 24dp tall and its bottom edge sits 6dp above the point, so it clears the
        // 3dp dot.
        popup.setBounds((x - halfWidth).toInt(), (y - 6 * density - popupHeight).toInt(), (x + halfWidth).toInt(), (y - 6 * density).toInt())
        popup.draw(canvas)
        // The baseline sits a third of the text size below the popup's middle, which roughly
        // centres the digits vertically.
        canvas.drawText(text, x, y - 6 * density - popupHeight / 2 + popupTextPaint.textSize / 3, popupTextPaint)
    }

    companion object {
        const val SHOW_POPUPS_ALL = 1
        const val SHOW_POPUPS_MAXMIN_ONLY = 2
        const val SHOW_POPUPS_NONE = 3

        private const val STEP_DP = 48
        private const val HEIGHT_DP = 200
        private const val POPUP_DP = 28
        private const val BOTTOM_TEXT_DP = 24
        private val COLOURS = intArrayOf(Color.parseColor("#2196F3"), Color.parseColor("#F44336"), Color.parseColor("#4CAF50"))
        private val POPUPS = intArrayOf(R.drawable.popup_blue, R.drawable.popup_red, R.drawable.popup_green)
    }
}

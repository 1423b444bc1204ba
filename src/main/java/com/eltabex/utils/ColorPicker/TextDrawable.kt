/*
 * Fills a rounded rectangle through ShapeDrawable's own paint, then draws the text over it with a
 * second paint. The builder only collects an optional font size and passes it, with the text,
 * colour and radius, to the private constructor. Text size is worked out at draw time from the
 * current bounds unless a size was set, so the same drawable scales with whatever view it is
 * placed in.
 */
package com.eltabex.utils.ColorPicker

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape

/**
 * A rounded rectangle in one colour with text (initials) centred on it in white. Built through
 * builder().beginConfig()...endConfig().buildRoundRect(text, color, radius).
 */
class TextDrawable private constructor(private val text: String, color: Int, radius: Int, private val fontSize: Int)
    : ShapeDrawable(RoundRectShape(FloatArray(8) { radius.toFloat() }, null, null)) {

    // Kept apart from ShapeDrawable's fill paint so the text colour never changes the background;
    // anti-aliasing smooths the glyph edges.
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        // paint is the ShapeDrawable's fill, so this colours the rectangle.
        paint.color = color
        textPaint.color = Color.WHITE
        textPaint.typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
        textPaint.textAlign = Paint.Align.CENTER
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val bounds = bounds
        // With no size set, bounds of 96x64 give min 64 / 2 = 32 px text; this is recomputed on
        // every draw, so resizing the drawable rescales the text.
        textPaint.textSize = if (fontSize > 0) fontSize.toFloat() else minOf(bounds.width(), bounds.height()) / 2f
        // Ascent is negative and descent positive, so taking their half-sum off the centre puts
        // the glyphs' middle on it; e.g. ascent -28 and descent 8 give centreY + 10.
        val y = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, bounds.exactCenterX(), y, textPaint)
    }

    class Builder internal constructor() {
        /**
         * Any value of 0 or less leaves the size to draw, which then derives it from the bounds.
         */
        private var fontSize = -1

        fun beginConfig(): Builder = this

        /** Text size in pixels; without it the text takes half the drawable's smaller side. */
        fun fontSize(size: Int): Builder {
            fontSize = size
            return this
        }

        fun endConfig(): Builder = this

        fun buildRoundRect(text: String, color: Int, radius: Int): TextDrawable =
                TextDrawable(text, color, radius, fontSize)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}

/*
 * Touch listener for an EditText that detects a press on its right compound drawable and passes it
 * to onDrawableTouch. Each touch reloads the drawable at index 2 of compoundDrawables, then tests
 * the press point against a box around that drawable widened by fuzz pixels.
 */
package com.valvovo.merchant.listeners

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

abstract class RightDrawableOnTouchListener(var view: EditText) : View.OnTouchListener {
    internal var drawable: Drawable? = null
    private val fuzz = 10
    abstract fun onDrawableTouch(event: MotionEvent?): Boolean
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val compoundDrawables = view.compoundDrawables
        if (compoundDrawables != null && compoundDrawables.size == 4) drawable = compoundDrawables[2]
        if (event.action == MotionEvent.ACTION_DOWN && drawable != null) {
            val x = event.x.toInt()
            val y = event.y.toInt()
            val bounds: Rect = drawable!!.bounds
            // touch counts when it lands on the right drawable, with a small tolerance around it
            if (x >= v.width - bounds.width()
                            - fuzz && x <= v.width - v.paddingEnd + fuzz && y >= v.paddingTop - fuzz
                    && y <= v.height - v.paddingBottom + fuzz) {
                // Example: a width of 300, a paddingEnd of 20 and a 40-pixel-wide drawable accept
                // x from 250 to 290.
                return onDrawableTouch(event)
            }
        }
        // Non-down events, touches outside the box and a missing drawable return false, so the
        // view goes on handling them normally.
        return false
    }
}

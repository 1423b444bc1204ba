/*
 * Keeps at most one dialog in a static field: showOn hides the previous one first, then builds a
 * titleless, non-cancelable dialog whose only content is a spinner over a transparent window.
 */
package com.eltabex.utils.loadingBox

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * One modal spinner for the whole SDK. showOn replaces any box still showing; hide is safe to call
 * when none is shown.
 */
object LoadingBox {

    private var dialog: Dialog? = null

    @JvmStatic
    fun showOn(activity: Activity?) {
        hide()
        if (activity == null || activity.isFinishing) return
        val box = Dialog(activity)
        box.requestWindowFeature(Window.FEATURE_NO_TITLE)
        box.setContentView(ProgressBar(activity))
        box.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        box.setCancelable(false)
        box.show()
        dialog = box
    }

    @JvmStatic
    fun hide() {
        val box = dialog ?: return
        // Cleared before dismissing, so a failing dismiss cannot leave a stale reference behind.
        dialog = null
        try {
            if (box.isShowing) box.dismiss()
        } catch (e: IllegalArgumentException) {
            // the activity's window is already gone
        }
    }
}

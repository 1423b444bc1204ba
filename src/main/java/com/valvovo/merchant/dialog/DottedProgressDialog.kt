/*
 * Shows a single dimmed progress dialog that cannot be cancelled, keeping its state in the
 * companion object so callers need no instance. show() builds and shows a dialog only while the
 * alreadyShoing flag is false, so repeated calls do not stack dialogs. dismiss() clears that flag
 * and closes the dialog if it is showing. dismiss() relies on show() having run first, since
 * dottedProgressDialog is lateinit.
 */
package com.valvovo.merchant.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.WindowManager
import com.valvovo.merchant.R

class DottedProgressDialog {
    companion object {
        lateinit var dottedProgressDialog: Dialog
        private lateinit var activity: Activity
        /**
         * Set true only after a successful show() and reset by dismiss() or by a failed show.
         */
        private var alreadyShoing: Boolean = false

        fun show(context: Activity) {
            this.activity = context
            if (!alreadyShoing) {
                try {
                    dottedProgressDialog = Dialog(activity)
                    dottedProgressDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dottedProgressDialog.setContentView(R.layout.dotted_dialog_progress)
                    val window = dottedProgressDialog.window
                    window!!.attributes.dimAmount = 0.6f
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    dottedProgressDialog.setCancelable(false)
                    dottedProgressDialog.setCanceledOnTouchOutside(false)
                    dottedProgressDialog.show()
                    alreadyShoing = true
                } catch (e: Exception) {
                    e.printStackTrace()
                    dottedProgressDialog.dismiss()
                    alreadyShoing = false
                    Log.e(TAG, "Exception: " + e.message)
                }
            }
        }

        fun dismiss() {
            // The flag is reset before the isShowing check, so the next show() builds a fresh
            // dialog even if this one was already closed.
            alreadyShoing = false
            if (dottedProgressDialog.isShowing) {
                try {
                    dottedProgressDialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        private val TAG = DottedProgressDialog::class.java.simpleName
    }
}

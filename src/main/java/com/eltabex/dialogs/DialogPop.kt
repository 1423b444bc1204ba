/*
 * Builds non-cancellable AlertDialogs through one shared builder and sends the button taps to a
 * callback. Both public methods return silently when the activity is null or finishing, so a late
 * call shows nothing and the callback never fires.
 */
package com.eltabex.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText

/**
 * Confirmation dialogs. An empty title shows no title bar.
 */
class DialogPop {

    fun alertPopupWithTwoButton(activity: Activity?, title: String?, message: String?,
                                positive: String?, negative: String?, callback: Callback) {
        if (activity == null || activity.isFinishing) return
        builder(activity, title, message)
                .setPositiveButton(positive) { _, _ -> callback.onPositiveClick() }
                .setNegativeButton(negative) { _, _ -> callback.onNegativeClick() }
                .show()
    }

    /**
     * Same as alertPopupWithTwoButton with a text field; the positive button hands over its text.
     */
    fun alertPopupWithEditText(activity: Activity?, title: String?, message: String?,
                               positive: String?, negative: String?, callback: CallbackListener) {
        if (activity == null || activity.isFinishing) return
        // The field is created outside the builder so the positive lambda reads its text at tap
        // time; an untouched field hands over an empty string.
        val input = EditText(activity)
        builder(activity, title, message)
                .setView(input)
                .setPositiveButton(positive) { _, _ -> callback.onPositiveClick(input.text.toString()) }
                .setNegativeButton(negative) { _, _ -> callback.onNegativeClick() }
                .show()
    }

    private fun builder(activity: Activity, title: String?, message: String?): AlertDialog.Builder {
        // setCancelable(false) stops back presses and outside taps from dismissing the dialog, so
        // it closes only through a button and one callback method always runs.
        val builder = AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
        if (!title.isNullOrEmpty()) builder.setTitle(title)
        return builder
    }

    interface Callback {
        fun onPositiveClick()
        fun onNegativeClick()
    }

    interface CallbackListener {
        fun onPositiveClick(message: String)
        fun onNegativeClick()
    }
}

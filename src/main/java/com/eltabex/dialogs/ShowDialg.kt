/*
 * Forwards to LoadingBox. hideDialog takes no activity, so code that never opened the box can
 * still close it.
 */
package com.eltabex.dialogs

import android.app.Activity
import com.eltabex.utils.loadingBox.LoadingBox

/**
 * The progress box shown while a group call session is being set up.
 */
object ShowDialg {

    fun showDialog(activity: Activity?) {
        LoadingBox.showOn(activity)
    }

    fun hideDialog() {
        LoadingBox.hide()
    }
}

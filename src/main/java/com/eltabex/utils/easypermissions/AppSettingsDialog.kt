/*
 * Built with Builder(activity).build() and shown with show(); the positive button opens the system
 * details screen for this package, and Cancel simply closes the dialog.
 */
package com.eltabex.utils.easypermissions

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Tells the user that a permission was refused for good and offers to open this app's system
 * settings page, where it can still be granted.
 */
class AppSettingsDialog private constructor(private val activity: Activity) {

    fun show() {
        AlertDialog.Builder(activity)
                .setTitle(TITLE)
                .setMessage(MESSAGE)
                .setPositiveButton(SETTINGS) { _, _ ->
                    activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.packageName, null)))
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    class Builder(private val activity: Activity) {
        fun build(): AppSettingsDialog = AppSettingsDialog(activity)
    }

    private companion object {
        const val TITLE = "Permissions required"
        const val MESSAGE = "This feature needs permissions that were denied. Open the app settings to allow them."
        const val SETTINGS = "Settings"
    }
}

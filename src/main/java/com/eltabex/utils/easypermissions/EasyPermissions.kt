/*
 * Stateless helpers for one round trip: hasPermissions checks, requestPermissions asks, the
 * activity forwards its result to onRequestPermissionsResult here, and after a denial
 * somePermissionPermanentlyDenied tells whether asking again can still work. Results are split per
 * permission, so a mixed answer reaches both callbacks of each receiver.
 */
package com.eltabex.utils.easypermissions

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Runtime permission helpers: check, ask (explaining why first when the system advises it), and
 * sort the answer into granted and denied lists for PermissionCallbacks.
 */
object EasyPermissions {

    @JvmStatic
    fun hasPermissions(context: Context, vararg perms: String): Boolean =
            perms.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * When the user has declined before, the rationale is shown first and the request follows
     * its OK button; cancelling it asks nothing.
     */
    @JvmStatic
    fun requestPermissions(activity: Activity, rationale: String, requestCode: Int, vararg perms: String) {
        // One permission that needs a rationale is enough to explain before asking for all of
        // them.
        if (perms.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
            AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        ActivityCompat.requestPermissions(activity, perms, requestCode)
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
        } else {
            ActivityCompat.requestPermissions(activity, perms, requestCode)
        }
    }

    /**
     * Each receiver that is a PermissionCallbacks hears onPermissionsGranted with the granted
     * permissions and onPermissionsDenied with the denied ones; an empty list is not reported.
     */
    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray, vararg receivers: Any) {
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        for (i in permissions.indices) {
            // A permission with no matching entry in grantResults counts as denied.
            if (i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED) granted.add(permissions[i])
            else denied.add(permissions[i])
        }
        for (receiver in receivers) {
            // Receivers of any other type are skipped, so callers can pass any objects they hold.
            if (receiver !is PermissionCallbacks) continue
            if (granted.isNotEmpty()) receiver.onPermissionsGranted(requestCode, granted)
            if (denied.isNotEmpty()) receiver.onPermissionsDenied(requestCode, denied)
        }
    }

    /**
     * True when one of the denied permissions was refused with "don't ask again": the system no
     * longer advises a rationale for it, so only the settings screen can grant it.
     */
    @JvmStatic
    fun somePermissionPermanentlyDenied(activity: Activity, deniedPerms: List<String>): Boolean =
            deniedPerms.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }

    /**
     * Extends the platform result callback, so an activity implementing it also receives the raw
     * onRequestPermissionsResult to forward here.
     */
    interface PermissionCallbacks : ActivityCompat.OnRequestPermissionsResultCallback {
        fun onPermissionsGranted(requestCode: Int, perms: List<String>)
        fun onPermissionsDenied(requestCode: Int, perms: List<String>)
    }
}

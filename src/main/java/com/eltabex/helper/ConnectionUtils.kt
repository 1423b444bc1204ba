/*
 * Answers whether the app is in the foreground by asking the ActivityManager about running
 * processes.
 */
package com.eltabex.helper

import android.app.ActivityManager
import android.content.Context

object ConnectionUtils {

    /**
     * Whether the app's process is in the foreground, that is, one of its screens is showing.
     */
    @JvmStatic
    fun isAppRunning(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list ends as false through == true, and a process that is visible but not
        // in the foreground also counts as false.
        return manager.runningAppProcesses?.any {
            it.processName == context.packageName &&
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } == true
    }
}

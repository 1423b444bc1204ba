/*
 * Runs as a started foreground service. onStartCommand creates a low-importance notification
 * channel on Android O and later, then shows an ongoing notification and moves the service to the
 * foreground. NotificationServiceState is a process-wide holder that callers set while a call is
 * on. onDestroy clears its connected flag, so stopping the service always ends the conference
 * state.
 */
package com.eltabex.confcall

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.eltabex.R
import com.eltabex.langs.Restring

/**
 * Foreground service kept while the agent is in a conference call, so the call survives the app
 * going to the background; stopping it ends the conference state.
 */
class OngoingCallService : Service() {

    /**
     * Whether a conference call is on, for the whole process.
     */
    object NotificationServiceState {
        private var conferenceConnected = false
        private var transactionId = ""

        fun isConferenceConnected() = conferenceConnected

        fun setConferenceConnected(connected: Boolean) {
            conferenceConnected = connected
        }

        fun setTransactionId(transactionId: String) {
            this.transactionId = transactionId
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26. On older versions, NotificationCompat
        // ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists changes nothing, so doing it on every start
            // is harmless.
            manager.createNotificationChannel(NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.sym_call_outgoing)
            .setContentTitle(Restring.getString(this, R.string.ongoing))
            .setOngoing(true)
            .build()
        startForeground(NOTIFICATION_ID, notification)
        // With START_NOT_STICKY, the service is not recreated if the system kills it, so no stale
        // call notification comes back.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        NotificationServiceState.setConferenceConnected(false)
        super.onDestroy()
    }

    private companion object {
        const val CHANNEL = "ongoing_call"
        const val NOTIFICATION_ID = 2791
    }
}

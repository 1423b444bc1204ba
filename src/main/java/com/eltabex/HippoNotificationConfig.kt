package com.eltabex

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.eltabex.fcm.PushNotification
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Recognises the chat's push messages, shows them and opens their chat when one is tapped. A chat
 * push carries the PushNotification fields, its channel in "channelId".
 */
class HippoNotificationConfig {

    private var smallIcon = 0
    private var soundEnabled = false

    fun setSmallIcon(smallIcon: Int) {
        this.smallIcon = smallIcon
    }

    fun setNotificationSoundEnabled(soundEnabled: Boolean) {
        this.soundEnabled = soundEnabled
    }

    fun isHippoNotification(context: Context, data: Map<String, String>): Boolean =
        data["channelId"]?.toIntOrNull() != null

    /**
     * Shows the push (its title and message), one notification per channel, so a new message of a channel replaces the
     * previous one. Tapping it starts the host app with the push's fields as extras, for
     * handleHippoPushNotification. The small icon defaults to the app's icon.
     */
    fun showNotification(context: Context, data: Map<String, String>) {
        val push = Gson().fromJson(JSONObject(data).toString(), PushNotification::class.java)
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        data.forEach { (key, value) -> launch.putExtra(key, value) }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, CHANNEL,
                if (soundEnabled) NotificationManager.IMPORTANCE_HIGH else NotificationManager.IMPORTANCE_LOW))
        }
        val builder = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(if (smallIcon != 0) smallIcon else context.applicationInfo.icon)
            .setContentTitle(push.title)
            .setContentText(push.message)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, push.channelId, launch,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        if (soundEnabled) builder.setDefaults(NotificationCompat.DEFAULT_SOUND)
        manager.notify(push.channelId, builder.build())
    }

    /**
     * Opens the chat of the push the host app was started from; extras without a chat push are
     * left alone.
     */
    fun handleHippoPushNotification(activity: Activity, extras: Bundle?) {
        val channelId = extras?.getString("channelId")?.toIntOrNull() ?: return
        HippoConfig.getInstance().openDirectChannel(activity, channelId)
    }

    private companion object {
        const val CHANNEL = "hippo_chat"
    }
}

/*
 * Receives Firebase Cloud Messaging pushes and token refreshes for the merchant app and turns
 * pushes into system notifications. onMessageReceived acts only for a logged-in user: it hands
 * pushes that HippoNotificationConfig recognises to that library, and parses the rest into a
 * Notification through resolvePushNotification before sendMyNotification posts it.
 * sendMyNotification picks what a tap opens. In the foreground, foregroundIntent routes by
 * notification type and sends local broadcasts; otherwise HomeActivity receives the whole
 * Notification. The companion keeps the token callback that setCallback stores and onNewToken
 * delivers.
 */
package com.valvovo.merchant.fcm

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.eltabex.HippoNotificationConfig
import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.Module.AppConfig.Notification
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.appdata.AppManager
import com.valvovo.merchant.appdata.Constants
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.profile.OtherProfileScreenActivity
import org.json.JSONObject

class MyFirebaseInstanceIdService : FirebaseMessagingService() {

    /**
     * Companion state lives in the process, not in one service instance, so a callback stored from
     * an Activity is still seen by the service's onNewToken.
     */
    companion object {
        /**
         * startHandler posts a delayed runnable (10000 ms) on the main looper; clearHandler drops
         * everything this handler has queued.
         */
        private val handlerOs = Handler(Looper.getMainLooper())
        private const val channelId = "notification_channel"
        private const val TAG = "MyFirebaseIIDService"
        /**
         * Overwritten on each shown push by sendMyNotification before it chooses the foreground or
         * background path.
         */
        private var appStatus: Constants.AppStatus? = null
        private var mNotificationManager: NotificationManager? = null
        private var notificationChannel: NotificationChannel? = null

        private fun startHandler() {
            handlerOs.postDelayed({
            }, 10000)
        }

        private fun clearHandler() {
            handlerOs.removeCallbacksAndMessages(null);
        }

        /**
         * Cancels every notification this app has posted, using the cached manager when set and
         * the system service otherwise; any exception is printed and swallowed.
         */
        fun clearNotification(context: Context) {
            try {
                if (mNotificationManager != null) {
                    mNotificationManager?.cancelAll()
                } else {
                    val mNotificationManager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    mNotificationManager.cancelAll()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Holds at most one pending token listener; onNewToken invokes it once and then clears it.
         */
        private var fcmTokenCallback: FCMTokenInterface? = null

        /**
         * Reads the current token now and also stores the callback so a later onNewToken reaches
         * it, so the callback can fire twice. mContext must be an Activity because the listener is
         * bound to that Activity's lifecycle; a non-Activity context throws ClassCastException,
         * which is only logged, and the callback is still stored.
         */
        fun setCallback(callback: FCMTokenInterface, mContext: Context) {
            try {
                FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(
                    mContext as Activity
                ) { instanceIdResult ->
                    val newToken = instanceIdResult.token
                    Log.e("newToken", newToken)
                    // Empty or null tokens are not forwarded.
                    if (newToken != null && newToken.isNotEmpty()) {
                        callback.onTokenReceived(newToken)
                    }
                }

            } catch (e: Exception) {
                Log.v("SetCallback EXP= ", e.toString())
            }
            fcmTokenCallback = callback
            startHandler()
        }
    }

    /**
     * Clearing the callback and the handler queue after delivery means later token refreshes go to
     * no listener until setCallback runs again.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.e("NEW_TOKEN", token)
        if (fcmTokenCallback != null) {
            fcmTokenCallback?.onTokenReceived(token)
            fcmTokenCallback = null
            clearHandler()
        }
    }

    /**
     * Pushes that arrive while no user is logged in are dropped without any notification.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.e("Message", remoteMessage.data.toString())
        if (Dependencies.isUserLogin(this)) {
            val hippoNotificationConfig = HippoNotificationConfig()
            if (hippoNotificationConfig.isHippoNotification(this, remoteMessage.data)) {
                hippoNotificationConfig.setSmallIcon(R.mipmap.ic_notif)
                hippoNotificationConfig.setNotificationSoundEnabled(true)
                hippoNotificationConfig.showNotification(
                    applicationContext,
                    remoteMessage.data
                )
            } else {
                resolvePushNotification(remoteMessage)
            }
        }
    }

    /**
     * The data map is turned into a JSONObject, then a JSON string, and Gson maps that onto
     * Notification. Because RemoteMessage data is a String map, every field arrives as a JSON
     * string.
     */
    private fun resolvePushNotification(remoteMessage: RemoteMessage) {
        val gson = Gson()
        val notificationData: Notification = gson.fromJson(
            JSONObject(remoteMessage.data!! as Map<*, *>).toString(),
            Notification::class.java
        )
        sendMyNotification(remoteMessage, notificationData)
    }

    private fun sendMyNotification(
        remoteMessage: RemoteMessage,
        notificationData: Notification
    ) {
        // Read per push, so a push that arrives while the app is open takes the foreground routing
        // even if earlier ones did not.
        appStatus = AppManager.getInstance().getAppStatus()
        // type 11 is never shown as a notification
        if (notificationData.notificationType.toString() != "11") {
            // Requires saved customer info with non-null data; otherwise the !! throws before
            // anything is shown. The unread count is raised by one for every shown push, whichever
            // path follows.
            val customer: CustomerModel? = Dependencies.getCustomerInfo(this)
            customer!!.data!!.notificationCount = customer.data!!.notificationCount + 1
            Dependencies.saveCustomerInfo(this, customer)
            val resultIntent: Intent
            val bundle = Bundle()
            // Foreground pushes get a type-specific target. Background ones open HomeActivity
            // carrying the Notification under "notification_data", and updateData applies the
            // listing-permission changes that the foreground path makes inside foregroundIntent.
            if (appStatus === Constants.AppStatus.IN_FOREGROUND) {
                resultIntent = foregroundIntent(notificationData)
            } else {
                resultIntent = Intent(this, HomeActivity::class.java)
                bundle.putSerializable("notification_data", notificationData)
                resultIntent.putExtras(bundle)
                updateData(notificationData)
            }
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The request code follows the push's content, so each notice keeps its own
            // PendingIntent and extras; FLAG_ONE_SHOT makes it usable once.
            val resultPendingIntent = PendingIntent.getActivity(
                this,
                remoteMessage.data.hashCode(),
                resultIntent,
                PendingIntent.FLAG_ONE_SHOT
            )

            // Title and body come from the "title" and "text_message" data keys; a push missing
            // either throws here.
            val mBuilder = NotificationCompat.Builder(this, "Default")
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_notif)
                .setContentTitle(remoteMessage.data["title"]!!)
                .setContentText(remoteMessage.data["text_message"]!!)
                .setAutoCancel(true)
                .setPriority(NotificationManager.IMPORTANCE_MAX)
                .setChannelId("Default")
                .setContentIntent(resultPendingIntent)

            val mNotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // From API 26 a notification is shown only on an existing channel, so "Default" is
            // created before notify; repeating the call with the same ID leaves the existing
            // channel's importance as the user set it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                val channelName: CharSequence = "Default channel"
                val importance = NotificationManager.IMPORTANCE_HIGH
                mNotificationManager.createNotificationChannel(
                    NotificationChannel("Default", channelName, importance)
                )
            }

            // The notification ID is the type, so a new push of a type whose notification is still
            // showing replaces it. For example, two type-1 pushes leave one visible notification,
            // whose tap intent comes from the later push.
            mNotificationManager.notify(
                notificationData.notificationType!! /* ID of notification */,
                mBuilder.build()
            )
        }
    }

    /**
     * Type 14 sets and type 15 clears isPostListingAllowed in saved customer info; every other
     * type leaves it untouched.
     */
    private fun updateData(notificationData: Notification) {
        if (notificationData.notificationType!! == 14) {
            val customer: CustomerModel? = Dependencies.getCustomerInfo(this)
            customer!!.data!!.isPostListingAllowed = true
            Dependencies.saveCustomerInfo(this, customer)
        } else if (notificationData.notificationType!! == 15) {
            val customer: CustomerModel? = Dependencies.getCustomerInfo(this)
            customer!!.data!!.isPostListingAllowed = false
            Dependencies.saveCustomerInfo(this, customer)
        }
    }

    /**
     * Starts from a HomeActivity intent with no extras, which types 14, 15 and any unlisted type
     * keep. Branches that build a new intent put their extras into the one shared bundle.
     */
    fun foregroundIntent(notificationData: Notification): Intent {
        var intent = Intent(this, HomeActivity::class.java)
        val bundle = Bundle()

        when (notificationData.notificationType.toString()) {
            "11" -> {
            }
//          listing approved/reject
            "12",
            "13" -> {
                // Receivers registered with LocalBroadcastManager for "listing_approved_reject"
                // hear about types 12 and 13 before the intent to the listing screen is built.
                LocalBroadcastManager.getInstance(applicationContext)
                    .sendBroadcast(Intent("listing_approved_reject"))
                intent = goMyListing(notificationData, intent, bundle)
            }
            "14" -> {
                // Same flag changes as updateData, followed by a "profile_approved" broadcast for
                // both the set and the cleared case.
                val customer: CustomerModel? = Dependencies.getCustomerInfo(this)
                customer!!.data!!.isPostListingAllowed = true
                Dependencies.saveCustomerInfo(this, customer)
                LocalBroadcastManager.getInstance(applicationContext)
                    .sendBroadcast(Intent("profile_approved"))
            }
            "15" -> {
                val customer: CustomerModel? = Dependencies.getCustomerInfo(this)
                customer!!.data!!.isPostListingAllowed = false
                Dependencies.saveCustomerInfo(this, customer)
                LocalBroadcastManager.getInstance(applicationContext)
                    .sendBroadcast(Intent("profile_approved"))
            }
            //          subscribers list
            "16" -> {
                // Type 16 turns on showSubscribers and routes to OtherProfileScreenActivity,
                // opening the subscribers screen.
                val customer: CustomerModel? = Dependencies.getCustomerInfo(this)
                customer!!.data!!.showSubscribers = true
                Dependencies.saveCustomerInfo(this, customer)
                intent = Intent(this, OtherProfileScreenActivity::class.java)
                bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.PACKAGES_SUBSCRIBERS)
                intent.putExtras(bundle)
                LocalBroadcastManager.getInstance(applicationContext)
                    .sendBroadcast(Intent(""))
            }
            "18",
            "19" -> {
                // Types 18 and 19 open a session; types 1, 3, 6, 7, 9 and 17 open a booking, both
                // using ids read from the push's meta JSON.
                intent = goToSessionDetail(notificationData, intent, bundle)
            }
            "1",
            "3",
            "6",
            "7",
            "9",
            "17" -> {
                intent = goToBookingDetail(notificationData, intent, bundle)
            }
        }
        return intent
    }

    /**
     * Prefixing "" turns a null meta into the text "null", which JSONObject rejects with
     * JSONException, as it does a missing "session_id". The int id is passed as a string extra:
     * meta {"session_id":42} gives product_id "42".
     */
    private fun goToSessionDetail(
        notificationData: Notification,
        intent: Intent,
        bundle: Bundle
    ): Intent {
        val sessionId = JSONObject("" + notificationData.meta).getInt("session_id")
        var reIntent = intent
        // The passed-in intent is replaced; only the shared bundle carries over.
        reIntent = Intent(this, NextActivity::class.java)
        bundle.putString("product_id", "" + sessionId)
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.SESSIONS_DETAIL)
        reIntent.putExtras(bundle)
        return reIntent
    }

    /**
     * Uses neither notificationData nor the passed-in intent; it always opens the listing screen
     * of OtherProfileScreenActivity.
     */
    private fun goMyListing(
        notificationData: Notification,
        intent: Intent,
        bundle: Bundle
    ): Intent {
        var reIntent = intent
        reIntent = Intent(this, OtherProfileScreenActivity::class.java)
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.MYLISTING)
        reIntent.putExtras(bundle)
        return reIntent
    }

    private fun goToBookingDetail(
        notificationData: Notification,
        intent: Intent,
        bundle: Bundle
    ): Intent {
        // Reads "transaction_id" as an int and passes it as the "booking_id" extra to
        // NextActivity; a null meta or a missing key throws JSONException.
        val bookingId = JSONObject("" + notificationData.meta).getInt("transaction_id")
        var reIntent = intent
        reIntent = Intent(this, NextActivity::class.java)
        bundle.putInt("booking_id", bookingId)
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.BOOKING_DETAIL)
        reIntent.putExtras(bundle)
        return reIntent
    }

}

/*
 * Drives the app's push handling and notifications screen under Robolectric against the test
 * server's state. The push helper turns the server's newest outgoing push payload into a
 * RemoteMessage and feeds it to MyFirebaseInstanceIdService. The tests then read what
 * NotificationManager's shadow shows, where a tap leads, and the unread counts held by the server
 * and the app's stored customer info. Other tests drive NotificationActivity's list, its clear-all
 * sheet and a rejected session token, each after logging in first.
 */
package com.valvovo.merchant.notification

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.google.firebase.messaging.RemoteMessage
import com.valvovo.merchant.AppTest
import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.Module.AppConfig.Notification
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.NotificationActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.fcm.MyFirebaseInstanceIdService
import com.valvovo.merchant.loginSignup.LoginSignUpActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.valvovo.merchant.row

/** Pushes, the notifications list, clearing it and the expired session (return links are in homeTab.HomeTest). */
class NotificationTest : AppTest() {
    /**
     * Fetched anew on each use from Robolectric's application; prefs, system services and strings
     * are all read through it.
     */
    private val app get() = RuntimeEnvironment.getApplication() as Context

    /** Logged in the way the app's login leaves it (AppTest's helper); returns the expert's id. */
    private fun logIn(): Int {
        // Written fully qualified because an unqualified logIn() here would resolve to this
        // private member and recurse.
        com.valvovo.merchant.logIn()
        return server.state().expertByEmail("expert@valvovo.test").get("id").asInt
    }

    /**
     * Copies each data entry into a Bundle as a string, the form RemoteMessage carries its data
     * in; every value must be a JSON primitive, since asString fails on a JsonObject.
     */
    private fun push(data: JsonObject): RemoteMessage {
        val bundle = Bundle()
        data.entrySet().forEach { bundle.putString(it.key, it.value.asString) }
        return RemoteMessage(bundle)
    }

    @Test
    fun pushIsShownUnderItsTypeAndCounted() {
        val me = logIn()
        val service = Robolectric.buildService(MyFirebaseInstanceIdService::class.java).create().get()
        val shade = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Order matters: the server records the notice first, and only then is its newest outgoing
        // push, the one just queued, delivered to the service.
        fun send(type: Int, title: String, booking: Int) {
            server.state().notify(me, type, title, "Yoga", JsonObject().apply { addProperty("transaction_id", booking) })
            service.onMessageReceived(push(server.state().pushOutbox.last().getAsJsonObject("data")))
        }
        // The app in the background (its last screen paused): a tap hands the push to HomeActivity to route.
        Robolectric.buildActivity(NotificationActivity::class.java).setup().pause()
        send(6, "Reschedule request", 77)
        send(6, "Reschedule request again", 77)
        assertEquals(1, shade.allNotifications.size) // a push replaces the shown one of its type
        // The shown notification is looked up by id 6, the push's type, which is why the second
        // type-6 push replaced the first instead of adding one.
        val shown = shade.getNotification(6)
        assertEquals("Reschedule request again", shadowOf(shown).contentTitle)
        // The login's unread count (one seeded), raised by each push: the server's count now.
        val unread = server.state().table("notifications").count { it.get("_owner").asInt == me && !it.get("is_read").asBoolean }
        // One seeded unread row plus the two type-6 pushes gives 3.
        assertEquals(3, unread)
        // The app's cached count must already match the server's, so handling a push updates the
        // stored customer info as well as showing the notice.
        assertEquals(unread, Dependencies.getCustomerInfo(app)!!.data!!.notificationCount)
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(HomeActivity::class.java.name, tap.component!!.className)
        // The tap carries the push as a serialized Notification, so HomeActivity can route by its
        // type.
        assertEquals(6, (tap.getSerializableExtra("notification_data") as Notification).notificationType)
        // HomeActivity, opened by that tap, routes it to the booking.
        val routed = shadowOf(Robolectric.buildActivity(HomeActivity::class.java, tap).setup().get()).nextStartedActivity
        assertEquals(NextActivity::class.java.name, routed.component!!.className)
        assertEquals(77, routed.getIntExtra("booking_id", 0))

        // With the app in the foreground the tap opens the booking itself.
        send(1, "New booking", 78)
        val booking = shadowOf(shade.getNotification(1).contentIntent).savedIntent
        assertEquals(NextActivity::class.java.name, booking.component!!.className)
        assertEquals(78, booking.getIntExtra("booking_id", 0))
        // A second notice on screen opens its own booking; the first still opens its own.
        send(6, "Reschedule request", 79)
        // Type 6 is replaced again, now with booking 79, while the type-1 notice keeps 78, so
        // posting one PendingIntent must not overwrite another's extras.
        assertEquals(79, shadowOf(shade.getNotification(6).contentIntent).savedIntent.getIntExtra("booking_id", 0))
        assertEquals(78, shadowOf(shade.getNotification(1).contentIntent).savedIntent.getIntExtra("booking_id", 0))
    }

    @Test
    fun type11AndLoggedOutPushesAreNotShown() {
        val me = logIn()
        // Type 11: the server still queues a push and the service receives it, yet the test
        // expects nothing posted.
        server.state().notify(me, 11, "Silent", "x", null)
        val service = Robolectric.buildService(MyFirebaseInstanceIdService::class.java).create().get()
        service.onMessageReceived(push(server.state().pushOutbox.last().getAsJsonObject("data")))
        // From here the stored session token is blank; per the test's name this is the logged-out
        // case, so even a type-6 push must be dropped.
        Dependencies.saveSessionToken(app, "")
        server.state().notify(me, 6, "Later", "x", JsonObject().apply { addProperty("transaction_id", 1) })
        service.onMessageReceived(push(server.state().pushOutbox.last().getAsJsonObject("data")))
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
    }

    @Test
    fun listOpensABookingMarksItReadThenClearsAll() {
        val me = logIn()
        // notify returns the server's own row, so its is_read can be polled after the tap.
        val n = server.state().notify(me, 6, "Reschedule request", "Yoga", JsonObject().apply { addProperty("transaction_id", 77) })
        val a = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.notificationRV)
        waitUntil { list.adapter?.itemCount == 3 } // the newest first, then the two seeded ones
        list.row(0).findViewById<View>(R.id.notificationCard).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(NextActivity::class.java.name, next.component!!.className)
        assertEquals(77, next.getIntExtra("booking_id", 0))
        // Opening is not enough: the tap must also send the read mark, which lands asynchronously,
        // hence the wait.
        waitUntil { n.get("is_read").asBoolean }
        // The seeded session one opens that session's details.
        list.row(2).findViewById<View>(R.id.notificationCard).performClick()
        val session = shadowOf(a).nextStartedActivity
        assertEquals(Keys.SCREEN_TYPES.SESSIONS_DETAIL, session.getIntExtra("profileScreenOpen", 0))
        assertEquals("400", session.getStringExtra("product_id"))
        a.findViewById<View>(R.id.tvHeaderOption).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val sheet = a.supportFragmentManager.fragments.last()
        sheet.requireView().findViewById<View>(R.id.submitBT).performClick()
        // Confirming the sheet clears every row this login owns on the server, and the cached
        // count must then drop to 0 too.
        waitUntil { server.state().table("notifications").none { it.get("_owner").asInt == me } }
        waitUntil { Dependencies.getCustomerInfo(app)!!.data!!.notificationCount == 0 }
    }

    @Test
    fun anExpiredSessionReturnsToLogin() {
        logIn()
        Dependencies.saveSessionToken(app, "expired-token")
        val a = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        // Each poll pops the next started activity, so the condition holds once a popped intent
        // targets the login screen.
        waitUntil { shadowOf(a).nextStartedActivity?.let { it.component!!.className == LoginSignUpActivity::class.java.name } ?: false }
        assertEquals(app.getString(R.string.please_re_login_session_expired), ShadowToast.getTextOfLatestToast())
        assertTrue(!Dependencies.isUserLogin(app))
    }
}

/*
 * Chat-package helpers that take a test to a point in the chat SDK. chatHome logs in and waits
 * until the SDK holds an access token, and every conversation screen depends on that. attachFile
 * goes on from home to a past booking's conversation and answers the attach button's picker with a
 * real file written to the app's files directory. rows reads whatever the SDK list adapter
 * currently holds.
 */
package com.valvovo.merchant.chat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.eltabex.HippoApplication
import com.eltabex.activities.FuguChatActivity
import com.eltabex.adapters.RowsAdapter
import com.valvovo.merchant.AppTest
import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.homeTab.openHome
import com.valvovo.merchant.logIn
import com.valvovo.merchant.start
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The rows of a chat SDK list (inbox or conversation), as its RowsAdapter holds them. */
fun rows(a: Activity) = (a.findViewById<RecyclerView>(com.eltabex.R.id.recycler_view).adapter as RowsAdapter).rows

/** The logged-in expert's home, once Utils.intinHippo has logged the chat SDK in. */
fun AppTest.chatHome(): HomeActivity {
    logIn()
    val home = openHome()
    // The home screen appears before the SDK login completes; the access token is the sign that it
    // has.
    waitUntil { HippoApplication.getInstance().userData?.accessToken != null }
    return home
}

/** Past booking 7003's conversation, opened from [home], with a file [name] holding [text] picked from its attach button. */
fun AppTest.attachFile(home: HomeActivity, name: String, text: String): FuguChatActivity {
    Utils.onChatForPastBooking(home, 7003)
    // The screen is built from the intent that onChatForPastBooking started, which is taken from
    // home's queue.
    val chatScreen = start(shadowOf(home).nextStartedActivity, FuguChatActivity::class.java)
    waitUntil { rows(chatScreen).isNotEmpty() }
    chatScreen.findViewById<View>(com.eltabex.R.id.ivAttach).performClick()
    // Clicking attach starts the picker for a result; its request intent is needed to route the
    // answer back.
    val pick = shadowOf(chatScreen).nextStartedActivityForResult
    val file = File(chatScreen.filesDir, name).apply { writeText(text) }
    shadowOf(chatScreen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    return chatScreen
}

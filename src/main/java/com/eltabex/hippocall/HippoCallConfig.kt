/*
 * Turns a group call session into a conference launch. It builds the room URL with start-up flags,
 * marks the ongoing-call state, starts the notification service and opens the conference screen.
 * These steps run in that order, so the service and its state are in place before the conference
 * activity takes over.
 */
package com.eltabex.hippocall

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import com.eltabex.HippoApplication
import com.eltabex.R
import com.eltabex.confcall.OngoingCallService
import com.eltabex.dialogs.ShowDialg
import com.eltabex.langs.Restring
import java.util.UUID
import org.jitsi.meet.sdk.JitsiMeetActivity
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions

/**
 * Joins the conference room of a group call session.
 */
object HippoCallConfig {

    private const val DEFAULT_CONFERENCE_URL = "https://conference.calls.example"

    @JvmStatic
    fun getInstance() = this

    /**
     * Opens the room on the business's conference server (or the default one), with the camera
     * off for an audio call (callType 2) and the microphone off when isAudioEnable is 0, and
     * keeps the call's notification going meanwhile.
     */
    fun joinSession(activity: Activity, roomUniqueId: String, roomTitle: String, callType: Int, transactionId: String, isAudioEnable: Int) {
        // The set-up box shown through ShowDialg is closed first so it is not left on screen while
        // the conference opens.
        ShowDialg.hideDialog()
        val jitsiUrl = HippoApplication.getInstance().userData?.businessProperty?.jitsiUrl
        val options = ArrayList<String>()
        if (callType == 2) options.add("config.startWithVideoMuted=true")
        if (isAudioEnable == 0) options.add("config.startWithAudioMuted=true")
        // For example, room abc with callType 2 and isAudioEnable 0 gives the server, then
        // /abc#config.startWithVideoMuted=true&config.startWithAudioMuted=true. With neither flag
        // set, no # part is added.
        var url = (if (TextUtils.isEmpty(jitsiUrl)) DEFAULT_CONFERENCE_URL else jitsiUrl) + "/" + roomUniqueId
        if (options.isNotEmpty()) url += "#" + options.joinToString("&")
        OngoingCallService.NotificationServiceState.setConferenceConnected(true)
        OngoingCallService.NotificationServiceState.setTransactionId(transactionId)
        // Each join makes a new random muid and passes an empty channel id.
        startOngoingCallService(activity, transactionId, UUID.randomUUID().toString(), "")
        JitsiMeetActivity.launch(activity, JitsiMeetConferenceOptions.Builder().setRoom(url).build(),
            Restring.getString(activity, R.string.hippo_calling_connection))
    }

    /**
     * Starts the service that shows the ongoing call, telling it the call's transaction, message
     * id and channel ("" when the call has no channel).
     */
    @JvmStatic
    fun startOngoingCallService(activity: Activity, transactionId: String, muid: String, channelId: String) {
        val intent = Intent(activity, OngoingCallService::class.java)
            .putExtra("transaction_id", transactionId)
            .putExtra("muid", muid)
            .putExtra("channel_id", channelId)
        // From Android O on, startForegroundService is used, and the started service is then
        // expected to call startForeground within a short time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) activity.startForegroundService(intent) else activity.startService(intent)
    }
}

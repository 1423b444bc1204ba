/*
 * Sends group call requests to the chat server through RestClient. Each request carries the
 * logged-in user's access token and the transaction id. Both methods stop before any request when
 * no user is logged in, and report NOT_LOGGED_IN instead. createSession reports errors to the
 * listener configured in HippoConfig, while startSession reports to the listener the caller passes
 * in.
 */
package com.eltabex.apis

import android.app.Activity
import com.eltabex.HippoApplication
import com.eltabex.HippoConfig
import com.eltabex.SessionAttributes
import com.eltabex.callback.OnStartSessionListener
import com.eltabex.datastructure.ApiResponseFlags
import com.eltabex.model.groupCall.GroupCallResponse
import com.eltabex.retrofit.APIError
import com.eltabex.retrofit.CommonParams
import com.eltabex.retrofit.ResponseResolver
import com.eltabex.retrofit.RestClient

/**
 * Group call sessions on the chat server. A session is found again by its transaction id.
 */
object SessionHandler {

    /**
     * The message either listener receives when userData is missing.
     */
    private const val NOT_LOGGED_IN = "Need to login first"

    /**
     * Creates the session; a refusal or failure reaches the host app's group session listener.
     */
    fun createSession(activity: Activity, attributes: SessionAttributes) {
        val listener = HippoConfig.getInstance().groupSessionListener
        // With no user the request is skipped; the configured listener, if any, hears
        // NOT_LOGGED_IN. A null listener means nothing is reported.
        val userData = HippoApplication.getInstance().userData ?: return run { listener?.onErrorInSession(NOT_LOGGED_IN) }
        val params = CommonParams.Builder()
            .add("access_token", userData.accessToken)
            .add("transaction_id", attributes.transactionId)
            .add("room_title", attributes.title)
            .add("is_video_enabled", attributes.isVideoEnabled)
            .add("is_audio_enabled", attributes.isAudioEnabled)
            .build()
        RestClient.getApiInterface().createGroupCall(params.map)
            .enqueue(object : ResponseResolver<GroupCallResponse>(activity, true, true) {
                override fun success(response: GroupCallResponse) {
                    // Only a status other than ACTION_COMPLETE is reported. A successful creation
                    // calls nothing, so the host hears only of problems.
                    if (response.statusCode != ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                        // A missing message is passed on as an empty string.
                        listener?.onErrorInSession(response.message ?: "")
                    }
                }

                override fun failure(error: APIError) {
                    listener?.onErrorInSession(error.message)
                }
            })
    }

    /**
     * Starts the session as a video (callType 1) or audio (2) call and hands back its room.
     */
    fun startSession(activity: Activity, transactionId: String, callType: Int, listener: OnStartSessionListener) {
        // Here the caller's own listener is told, and no request is sent.
        val userData = HippoApplication.getInstance().userData ?: return listener.onErrorListener(NOT_LOGGED_IN)
        val params = CommonParams.Builder()
            .add("access_token", userData.accessToken)
            .add("transaction_id", transactionId)
            .add("call_type", callType)
            .build()
        RestClient.getApiInterface().startGroupCall(params.map)
            .enqueue(object : ResponseResolver<GroupCallResponse>(activity, false, true) {
                override fun success(response: GroupCallResponse) {
                    // Success needs both ACTION_COMPLETE and room data in customData. A complete
                    // status without customData goes to onErrorListener, so onStartListener always
                    // gets data present.
                    if (response.statusCode == ApiResponseFlags.ACTION_COMPLETE.getOrdinal() && response.data?.customData != null) {
                        listener.onStartListener(response)
                    } else {
                        listener.onErrorListener(response.message ?: "")
                    }
                }

                override fun failure(error: APIError) {
                    listener.onErrorListener(error.message)
                }
            })
    }
}

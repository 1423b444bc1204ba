/*
 * Sends the login request, with the choice between access and auth token, and fetches the unread
 * count, which is passed to the internal listener.
 */
package com.eltabex.activities

import android.app.Activity
import com.eltabex.HippoApplication
import com.eltabex.HippoConfig
import com.eltabex.HippoConfigAttributes
import com.eltabex.callback.LoginApiCallBack
import com.eltabex.database.CommonData
import com.eltabex.model.UnreadCountResponse
import com.eltabex.retrofit.APIError
import com.eltabex.retrofit.CommonParams
import com.eltabex.retrofit.ResponseResolver
import com.eltabex.retrofit.RestClient
import com.eltabex.utils.UniqueIMEIID

/**
 * The agent's login to the chat server, and the counts that come with a login.
 */
object LoginApi {

    /**
     * Logs in with the host app's keys and the agent's token: an auth token of the host app, or a
     * chat access token when the attributes say so. With parseData the reply is checked and the
     * agent kept (see LoginApiHitResponseResolver); showLoader shows the loading box meanwhile.
     */
    fun login(activity: Activity, attributes: HippoConfigAttributes, callBack: LoginApiCallBack, parseData: Boolean, showLoader: Boolean) {
        val params = CommonParams.Builder()
            .add("app_secret_key", attributes.appKey)
            .add(if (attributes.hasAccessToken()) "access_token" else "auth_token", attributes.authToken)
            .add("app_type", attributes.appType)
            .add("device_type", 1)
            .add("device_id", UniqueIMEIID.getUniqueIMEIId(activity))
            .add("device_token", attributes.deviceToken)
            .add("device_details", CommonData.deviceDetails(activity))
        // lang is sent only when it is set and not empty.
        if (!attributes.lang.isNullOrEmpty()) params.add("lang", attributes.lang)
        RestClient.getApiInterface().login(params.build().map)
            .enqueue(LoginApiHitResponseResolver(parseData, callBack, activity, showLoader, activity, showLoader, true))
    }

    /**
     * Asks for the agent's total unread count and hands it to the SDK's own unread listener.
     */
    fun getAgentTotalUnreadCount() {
        // Without a logged-in user, no request is made.
        val userData = HippoApplication.getInstance().userData ?: return
        val params = CommonParams.Builder().add("access_token", userData.accessToken).build()
        RestClient.getApiInterface().getUnreadCount(params.map)
            .enqueue(object : ResponseResolver<UnreadCountResponse>() {
                override fun success(response: UnreadCountResponse) {
                    val data = response.data ?: return
                    // If there is no internal listener, the count is dropped.
                    HippoConfig.getInstance().internalListener?.onTotalUnreadCount(data.totalUnreadCount)
                }

                // A failure is ignored, so the listener simply is not called.
                override fun failure(error: APIError) {
                }
            })
    }
}

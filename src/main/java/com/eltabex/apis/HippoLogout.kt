/*
 * Logs the agent out in one call. The logout request is sent only when a user is logged in.
 * Closing the connection and clearing the data always run.
 */
package com.eltabex.apis

import android.app.Activity
import com.eltabex.HippoApplication
import com.eltabex.helper.ConnectionManager
import com.eltabex.retrofit.APIError
import com.eltabex.retrofit.CommonParams
import com.eltabex.retrofit.CommonResponse
import com.eltabex.retrofit.ResponseResolver
import com.eltabex.retrofit.RestClient

object HippoLogout {

    /**
     * Tells the chat server the agent left, then at once closes the live connection and deletes
     * what the SDK stored, whatever the server answers.
     */
    fun logout(activity: Activity) {
        val userData = HippoApplication.getInstance().userData
        if (userData != null) {
            // The stored access token tells the server which session to end.
            val params = CommonParams.Builder().add("access_token", userData.accessToken).build()
            RestClient.getApiInterface().logout(params.map).enqueue(object : ResponseResolver<CommonResponse>(activity) {
                override fun success(result: CommonResponse) {
                }

                override fun failure(error: APIError) {
                }
            })
        }
        // This runs straight after the request is queued, without waiting for a reply. The request
        // already holds the token, so clearing the data next does not change what is sent.
        ConnectionManager.onClose()
        HippoApplication.getInstance().clearData()
    }
}

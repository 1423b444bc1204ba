package com.eltabex

import com.eltabex.callback.UnreadListener
import com.eltabex.model.UnreadCountResponse
import com.eltabex.retrofit.APIError
import com.eltabex.retrofit.CommonParams
import com.eltabex.retrofit.ResponseResolver
import com.eltabex.retrofit.RestClient
import com.google.gson.Gson

/**
 * Passes the agent's unread counts on to the host app's listeners.
 */
object UnreadCountHelper : UnreadListener {

    @JvmStatic
    fun getInstance() = this

    /**
     * Becomes the SDK's own unread listener, so the total counts reach the host app.
     */
    fun setListener() {
        HippoConfig.getInstance().setInternalCountListener(this)
    }

    override fun onTotalUnreadCount(count: Int) {
        HippoConfig.getInstance().callbackListener?.unreadCount(count)
    }

    /**
     * Asks for the unread count of each of these channels; each reaches the host app's agent
     * count listener.
     */
    fun getUpdatedUnreadCount(channelIds: ArrayList<String>) {
        val userData = HippoApplication.getInstance().userData ?: return
        val params = CommonParams.Builder()
            .add("access_token", userData.accessToken)
            .add("channel_ids", Gson().toJson(channelIds))
            .build()
        RestClient.getApiInterface().getUnreadCount(params.map)
            .enqueue(object : ResponseResolver<UnreadCountResponse>() {
                override fun success(response: UnreadCountResponse) {
                    val listener = HippoConfig.getInstance().agentCountListener ?: return
                    response.data?.channels?.forEach { listener.unreadCountFor(it.channelId, it.unreadCount) }
                }

                override fun failure(error: APIError) {
                }
            })
    }
}

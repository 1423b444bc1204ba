/*
 * Loads the agent list in the background and caches it for screens. The path runs from
 * apiGetAgents through the Retrofit callback and ParseAgents' worker thread to done on the main
 * thread. There the store, the application field and the listener are updated in that order.
 */
package com.eltabex.helper

import com.eltabex.HippoApplication
import com.eltabex.callback.OnAgentParseCallback
import com.eltabex.database.CommonData
import com.eltabex.datastructure.ApiResponseFlags
import com.eltabex.model.GetAgentsResponse
import com.eltabex.retrofit.APIError
import com.eltabex.retrofit.CommonParams
import com.eltabex.retrofit.ResponseResolver
import com.eltabex.retrofit.RestClient
import io.paperdb.Paper

/**
 * Conversation requests made outside a screen. The listener, if any, hears when the data is in.
 */
class ConversationApiHelper @JvmOverloads constructor(private val listener: HelperListener? = null) {

    interface HelperListener {
        fun onDataSuccess()
    }

    /**
     * A conversation screen that waits for the helper.
     */
    interface ConversationHelperListener : HelperListener

    /**
     * Fetches the business's agents, sorts them (ParseAgents) and caches them in the store and on
     * the application. Nothing is cached unless the reply reports ACTION_COMPLETE, and nothing is
     * asked while nobody is logged in.
     */
    fun apiGetAgents() {
        val userData = HippoApplication.getInstance().userData ?: return
        val params = CommonParams.Builder()
            .add("access_token", userData.accessToken)
            .add("business_id", userData.businessId)
            .build()
        RestClient.getApiInterface().getAgents(params.map)
            .enqueue(object : ResponseResolver<GetAgentsResponse>() {
                override fun success(getAgentsResponse: GetAgentsResponse) {
                    // A reply that carries data but no agents list gets an empty list, so
                    // ParseAgents has something to sort and the cache holds a list instead of
                    // null.
                    if (getAgentsResponse.data?.agents == null) getAgentsResponse.data?.agents = ArrayList()
                    ParseAgents(object : OnAgentParseCallback {
                        override fun done(getAgentsResponse: GetAgentsResponse?) {
                            // The check runs after sorting, so a reply with statusCode 401
                            // (LOGIN_ERROR) is sorted and then dropped: the earlier cache stays
                            // and the listener is not told.
                            if (getAgentsResponse?.statuscode != ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) return
                            Paper.book(CommonData.name).write("agents", getAgentsResponse)
                            HippoApplication.getInstance().agentsResponse = getAgentsResponse
                            listener?.onDataSuccess()
                        }
                    }).execute(getAgentsResponse)
                }

                // A failed request leaves the cache as it was and never calls the listener.
                override fun failure(error: APIError) {
                }
            })
    }
}

/*
 * sendUserDetails builds the request from the logged-in user's app secret key, the given unique
 * key, device type 1 and the device details. It queues the request through RestClient. The reply
 * is checked, saved through UserCommonData, then passed to the Callback. Every path ends in
 * exactly one of onSuccess or onFailure.
 */
package com.eltabex.customer

import android.app.Activity
import com.eltabex.HippoApplication
import com.eltabex.database.CommonData
import com.eltabex.database.UserCommonData
import com.eltabex.model.FuguPutUserDetailsResponse
import com.eltabex.retrofit.APIError
import com.eltabex.retrofit.CommonParams
import com.eltabex.retrofit.ResponseResolver
import com.eltabex.retrofit.RestClient

/**
 * Registers the customer the agent chats as with the chat server and keeps what it answers.
 */
class ApiPutUserDetails(private val activity: Activity, private val callback: Callback) {

    interface Callback {
        fun onSuccess(response: FuguPutUserDetailsResponse)
        fun onFailure()
    }

    /**
     * A reply without an encrypted user id counts as a failure and is not kept.
     */
    fun sendUserDetails(userUniqueKey: String) {
        // With no logged-in user the secret key given here is null, and the request is still built
        // and sent.
        val params = CommonParams.Builder()
            .add("app_secret_key", HippoApplication.getInstance().userData?.appSecretKey)
            .add("user_unique_key", userUniqueKey)
            .add("device_type", 1)
            .add("device_details", CommonData.deviceDetails(activity))
            .build()
        RestClient.getApiInterface().putUserDetails(params.map)
            .enqueue(object : ResponseResolver<FuguPutUserDetailsResponse>(activity, true, true) {
                override fun success(response: FuguPutUserDetailsResponse) {
                    if (response.data?.en_user_id.isNullOrEmpty()) {
                        callback.onFailure()
                        return
                    }
                    // Saving comes before onSuccess, so the callback can already read the stored
                    // details.
                    UserCommonData.saveUserDetails(response)
                    callback.onSuccess(response)
                }

                override fun failure(error: APIError) {
                    callback.onFailure()
                }
            })
    }
}

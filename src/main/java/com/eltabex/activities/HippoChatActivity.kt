/*
 * Reuses the whole agent chat screen for the customer by overriding its hooks. The request
 * parameters, sender and live-channel handshake come from the "peer_chat_params" extra instead of
 * the logged-in agent.
 */
package com.eltabex.activities

import android.view.Menu
import com.google.gson.Gson
import com.eltabex.customer.FuguCreateConversationParams
import com.eltabex.database.UserCommonData
import com.eltabex.retrofit.CommonParams
import org.json.JSONObject

/**
 * One conversation on the customer's side (HippoConfig.openSupportChat): the customer of
 * peer_chat_params opens the conversation of its transaction with the business and writes in it as
 * FuguChatActivity does, without the agent's options.
 */
class HippoChatActivity : FuguChatActivity() {

    /**
     * A missing or null extra yields a default FuguCreateConversationParams rather than null.
     */
    private val params: FuguCreateConversationParams by lazy {
        Gson().fromJson(intent.getStringExtra("peer_chat_params"), FuguCreateConversationParams::class.java)
                ?: FuguCreateConversationParams()
    }

    /**
     * The customer is identified by en_user_id and app_secret_key instead of an access token, and
     * each is left out when null.
     */
    override fun auth(params: CommonParams.Builder): CommonParams.Builder =
            params.opt("en_user_id", this.params.enUserId).opt("app_secret_key", this.params.appSecretKey)

    override fun newConversation(params: CommonParams.Builder) {
        // Only the transaction id, channel name and chat type are sent. There is no label, email
        // or agent flag.
        params.opt("transaction_id", this.params.transactionId).opt("channel_name", this.params.channelName)
                .add("chat_type", this.params.chatType)
    }

    /**
     * The user_id from the params is what marks this customer's own messages as "you".
     */
    override fun sender(): JSONObject = JSONObject().put("user_id", params.userId)
            .put("full_name", UserCommonData.getUserDetails()?.data?.fullName)

    override fun handshake(): JSONObject = JSONObject().put("en_user_id", params.enUserId).put("device_type", 1).put("source", 1)

    /**
     * Returns true without adding items, so the info and prescription options never appear.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean = true
}

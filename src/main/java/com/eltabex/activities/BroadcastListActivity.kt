package com.eltabex.activities

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.eltabex.HippoApplication
import com.eltabex.R
import com.eltabex.datastructure.MessageMode
import com.eltabex.helper.ConnectionManager
import com.eltabex.model.Conversation
import com.eltabex.utils.DateUtils
import org.json.JSONObject
import java.util.Date
import java.util.UUID

/**
 * Broadcasts (HippoConfig.openBroadcast): the agent's open conversations, and a bar whose text is
 * sent to each of them over the live connection.
 */
class BroadcastListActivity : HomeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.ivAttach).visibility = View.GONE
        findViewById<View>(R.id.llCompose).visibility = View.VISIBLE
        findViewById<View>(R.id.ivSend).setOnClickListener {
            val input = findViewById<EditText>(R.id.etMessage)
            val text = input.text.toString().trim()
            if (text.isEmpty() || conversations.isEmpty()) return@setOnClickListener
            input.setText("")
            val user = HippoApplication.getInstance().userData
            val date = DateUtils.getInstance().convertToUTC(DateUtils.getFormattedDate(Date()))
            for (c in conversations) ConnectionManager.publish("/" + c.channelId, JSONObject().put("message", text)
                    .put("message_type", 1).put("muid", UUID.randomUUID().toString()).put("user_id", user.userId)
                    .put("full_name", user.fullName).put("is_typing", 0).put("date_time", date))
        }
    }

    override fun titleId(): Int = R.string.hippo_broadcasts

    override fun shows(conversation: Conversation): Boolean = conversation.status == MessageMode.OPEN_CHAT.getOrdinal()
}

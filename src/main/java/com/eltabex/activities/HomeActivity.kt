/*
 * Lists the conversations returned by the server. The list is filtered by shows and titled by
 * titleId, both of which subclasses can override. Each resume fetches the list again and replaces
 * both conversations and the adapter's rows together, so a tapped row's index always finds its
 * conversation. Rows are plain title and subtitle pairs built by row.
 */
package com.eltabex.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.eltabex.HippoApplication
import com.eltabex.HippoConfig
import com.eltabex.R
import com.eltabex.adapters.RowsAdapter
import com.eltabex.datastructure.MessageMode
import com.eltabex.langs.Restring
import com.eltabex.model.ChatResponse
import com.eltabex.model.Conversation
import com.eltabex.model.ConversationList
import com.eltabex.retrofit.APIError
import com.eltabex.retrofit.CommonParams
import com.eltabex.retrofit.ResponseResolver
import com.eltabex.retrofit.RestClient
import com.eltabex.utils.ToastUtil

/**
 * The inbox: the agent's conversations, latest activity first, fetched again each time the screen
 * shows. Each row gives the label, the unread count, whether it is closed and the last message;
 * tapping one opens it in FuguChatActivity.
 */
open class HomeActivity : FuguBaseActivity() {

    /**
     * Always replaced together with the adapter's rows, so row i is conversations[i].
     */
    protected var conversations: List<Conversation> = emptyList()
    private val adapter = RowsAdapter { openChat(conversations[it]) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hippo_list)
        setToolbar(findViewById(R.id.my_toolbar), Restring.getString(this, titleId()))
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume shows the unread counts and status changes made inside a chat
        // once the user returns.
        loadConversations()
    }

    protected open fun titleId(): Int = R.string.hippo_chats

    /** Which of the inbox's conversations this screen lists. */
    protected open fun shows(conversation: Conversation): Boolean = true

    private fun loadConversations() {
        // Without a logged-in user, nothing is requested and the list stays as it was.
        val user = HippoApplication.getInstance().userData ?: return
        RestClient.getApiInterface().getConversations(CommonParams.Builder().add("access_token", user.accessToken).build().map)
                .enqueue(object : ResponseResolver<ChatResponse<ConversationList>>(this, false, true) {
                    override fun success(result: ChatResponse<ConversationList>) {
                        // A missing list is treated as empty, and then shows filters what remains.
                        conversations = result.data?.conversationList.orEmpty().filter { shows(it) }
                        adapter.rows = conversations.map { row(it) }
                        val empty = findViewById<TextView>(R.id.noDataFound)
                        empty.text = Restring.getString(this@HomeActivity, R.string.no_data_found)
                        // The empty text is shown only when nothing is left after filtering.
                        empty.visibility = if (conversations.isEmpty()) View.VISIBLE else View.GONE
                    }

                    override fun failure(error: APIError) {
                        ToastUtil.getInstance(this@HomeActivity).showToast(error.message)
                    }
                })
    }

    private fun row(c: Conversation): Pair<String, String> {
        // The title uses the label, or the full name when there is no label. For example, label
        // "Order 12" with 3 unread and a closed status gives "Order 12 (3) · " followed by the
        // closed string.
        var title = c.label ?: c.fullName.orEmpty()
        if ((c.unreadCount ?: 0) > 0) title += " (${c.unreadCount})"
        if (c.status == MessageMode.CLOSED_CHAT.getOrdinal()) title += " · " + Restring.getString(this, R.string.hippo_closed)
        return Pair(title, c.message.orEmpty())
    }

    protected open fun openChat(conversation: Conversation) {
        startActivity(Intent(this, FuguChatActivity::class.java)
                .putExtra("conversation", Gson().toJson(conversation, Conversation::class.java))
                .putExtra("isMerchantChat", this is MerchantActivity))
    }

    /** The business's plans, where the host app turns them on (HippoAdditionalInfo.showBusinessPlan). */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // A missing attributes or additionalInfo object counts as off, so the item is not added.
        if (HippoConfig.getInstance().attributes?.additionalInfo?.isShowBusinessPlan == true)
            menu.add(Menu.NONE, PLANS, Menu.NONE, Restring.getString(this, R.string.view_plans))
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Items other than PLANS go to the base class.
        if (item.itemId != PLANS) return super.onOptionsItemSelected(item)
        HippoConfig.getInstance().openSavedReply(this)
        return true
    }

    companion object {
        /**
         * Kept apart from the chat screen's request codes 301 to 303.
         */
        private const val PLANS = 304
    }
}

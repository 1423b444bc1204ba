package com.eltabex.activities

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eltabex.HippoApplication
import com.eltabex.R
import com.eltabex.adapters.RowsAdapter
import com.eltabex.database.CommonData
import com.eltabex.helper.ConversationApiHelper
import com.eltabex.langs.Restring
import com.eltabex.model.GetAgentsResponse
import io.paperdb.Paper

/**
 * The business's agents, under the title the caller gives (HippoConfig.openConversationFor without
 * a transaction), each marked online (status 1) or not. The cached list is shown, and fetched when
 * there is none.
 */
class AgentListActivity : FuguBaseActivity() {

    private val adapter = RowsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hippo_list)
        setToolbar(findViewById(R.id.my_toolbar), intent.getStringExtra("title")?.ifEmpty { null }
                ?: Restring.getString(this, R.string.hippo_agents))
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        if (agents() == null) ConversationApiHelper(object : ConversationApiHelper.HelperListener {
            override fun onDataSuccess() {
                runOnUiThread { show() }
            }
        }).apiGetAgents()
        show()
    }

    private fun agents(): GetAgentsResponse? =
            HippoApplication.getInstance().agentsResponse ?: Paper.book(CommonData.name).read<GetAgentsResponse>("agents")

    private fun show() {
        adapter.rows = agents()?.data?.agents.orEmpty().map {
            Pair(it.fullName.orEmpty(), Restring.getString(this, if (it.status == 1) R.string.hippo_online else R.string.hippo_offline))
        }
    }
}

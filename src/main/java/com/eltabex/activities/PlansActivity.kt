/*
 * Shows the business's plan status and a payment button. The toolbar and button are set up once in
 * onCreate. The status text is set again on every onResume, so it follows the login's current
 * expiry info when the screen comes back into view. A tap on the button builds the agent list from
 * the in-memory agents reply, or else from the copy cached in the store, and passes it to
 * PaymentViewActivity.
 */
package com.eltabex.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.eltabex.HippoApplication
import com.eltabex.R
import com.eltabex.database.CommonData
import com.eltabex.langs.Restring
import com.eltabex.model.GetAgentsResponse
import com.eltabex.model.payment.ActiveAgent
import io.paperdb.Paper

/**
 * The business's plan (HippoConfig.openSavedReply): whether it has expired (the login's expiry
 * info), and a button to start it with a card (PaymentViewActivity) for the business's agents.
 */
class PlansActivity : FuguBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hippo_list)
        setToolbar(findViewById(R.id.my_toolbar), Restring.getString(this, R.string.view_plans))
        val button = findViewById<Button>(R.id.btnAction)
        button.text = Restring.getString(this, R.string.hippo_payment)
        button.visibility = View.VISIBLE
        button.setOnClickListener {
            val agents = ArrayList<ActiveAgent>()
            // The in-memory reply is used when present; the stored "agents" entry is read only
            // when it is null. With neither, the list stays empty.
            val cached = HippoApplication.getInstance().agentsResponse ?: Paper.book(CommonData.name).read<GetAgentsResponse>("agents")
            // A missing userId or status becomes 0, so every agent in the reply gives exactly one
            // entry.
            cached?.data?.agents?.forEach { agents.add(ActiveAgent().apply { userId = it.userId ?: 0; status = it.status ?: 0 }) }
            startActivity(Intent(this, PaymentViewActivity::class.java).putExtra("agents", agents))
        }
    }

    override fun onResume() {
        super.onResume()
        val state = findViewById<TextView>(R.id.noDataFound)
        // Any non-null expiry info counts as expired, whatever it holds.
        state.text = Restring.getString(this, if (HippoApplication.getInstance().userData?.expiryInfo != null)
            R.string.hippo_plan_expired else R.string.hippo_plan_active)
        state.visibility = View.VISIBLE
    }
}

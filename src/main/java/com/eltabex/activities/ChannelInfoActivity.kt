/*
 * Shows the channel information screen for one conversation. onCreate reads the conversation,
 * passed as a JSON string, and the optional tag, history, deal, bot, direct-open and merchant
 * flags from the launching intent into fields. It then hands them to setViewPager. setViewPager
 * builds a two-tab strip and a pager whose page count depends on both the history flag and the
 * business setting. The tab strip and the pager are linked in both directions, so a swipe or a tap
 * keeps them in step.
 */
package com.eltabex.activities

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.eltabex.HippoApplication
import com.eltabex.R
import com.eltabex.adapters.InfoPagerAdapter
import com.eltabex.langs.Restring
import com.eltabex.model.Conversation
import com.eltabex.model.TagData

import kotlinx.android.synthetic.main.activity_channel_info.*

class ChannelInfoActivity : FuguBaseActivity() {

    private lateinit var infoPagerAdapter: InfoPagerAdapter
    private var conversation: Conversation? = null
    // Stays an empty list when the intent has no "tag_data" extra, so the adapter never receives
    // null tags.
    private var tagData: ArrayList<TagData> = ArrayList<TagData>()
    // Each flag below is read only when its extra is present, so the default passed to
    // getBooleanExtra never applies; an absent extra leaves the field's initial value.
    private var hasHistory: Boolean = false
    private var hasBotRunning = false
    private var directOpen: Boolean = false
    private var isMerchantChat: Boolean = false
    private var dealId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_info)
        setSupportActionBar(findViewById(R.id.my_toolbar))
        val title = Restring.getString(this, R.string.hippo_channel_info)
        setToolbar(findViewById(R.id.my_toolbar), title)
        findViewById<Toolbar>(R.id.my_toolbar).setNavigationOnClickListener { onBackPressed() }
        // The caller must supply a "conversation" JSON extra. Gson returns null for a null string,
        // and the non-null assertion before setViewPager would then throw.
        conversation = Gson().fromJson(intent.getStringExtra("conversation"), Conversation::class.java)
        if (intent.hasExtra("tag_data"))
            // hasExtra has already been checked, but an extra of another type would still make the
            // assertion throw.
            tagData = intent.getParcelableArrayListExtra<TagData>("tag_data")!!
        if (intent.hasExtra("btnHistory"))
            hasHistory = intent.getBooleanExtra("btnHistory", true)
        if (intent.hasExtra("deal_id"))
            dealId = intent.getStringExtra("deal_id")
        if (intent.hasExtra("hasBotRunning")) {
            hasBotRunning = intent.getBooleanExtra("hasBotRunning", false)
        }
        if (intent.hasExtra("directOpen")) {
            directOpen = intent.getBooleanExtra("directOpen", false)
        }
        if (intent.hasExtra("isMerchantChat")) {
            isMerchantChat = intent.getBooleanExtra("isMerchantChat", false)
        }

        setViewPager(conversation!!, tagData, hasHistory, dealId, directOpen, isMerchantChat)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun setViewPager(conversation: Conversation, tagData: ArrayList<TagData>, hasHistory: Boolean, dealId: String?, directOpen: Boolean, isMerchantChat: Boolean) {

        // Both tabs are always created, even when the pager will only hold one page; in that case
        // the whole strip is hidden below, so the unused History tab is never reachable.
        tabLayout.addTab(tabLayout.newTab().setText(Restring.getString(this, R.string.basic_info)))
        tabLayout.addTab(tabLayout.newTab().setText(Restring.getString(this, R.string.history)))
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.text_color))
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.read_chat_text_color), ContextCompat.getColor(this, R.color.text_color))
        val vg = tabLayout.getChildAt(0) as LinearLayout
        // The tab strip starts hidden, so single-page mode is the default unless both history
        // conditions pass.
        viewPager.isEnabled = false
        tabLayout.visibility = View.GONE
        // The count decides how many pages the adapter exposes. For example, btnHistory=true with
        // chat history enabled for the business gives 2 pages and a visible strip, while
        // btnHistory=true with history disabled gives 1 page and no tabs.
        var tabCount: Int = 1
        if (this.hasHistory) {
            if (HippoApplication.getInstance().userData.businessProperty.isChatHistoryEnabled) {
                tabLayout.visibility = View.VISIBLE
                tabCount = 2
            }
        }
        infoPagerAdapter = InfoPagerAdapter(supportFragmentManager, conversation, tabCount, tagData, dealId, hasBotRunning, directOpen, isMerchantChat)
        viewPager.adapter = infoPagerAdapter
        // The page listener moves the tab indicator when the user swipes, and the tab listener
        // below moves the pager when a tab is tapped; both are needed to keep the two in sync.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }
}

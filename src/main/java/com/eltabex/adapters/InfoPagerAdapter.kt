/*
 * Only position 0 yields a real fragment; every other index below getCount returns a bare
 * Fragment. The first page gets its inputs through an arguments Bundle. The conversation is
 * serialised to JSON by Gson, and the tags are passed as a parcelable list.
 */
package com.eltabex.adapters

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.eltabex.fragments.ChatOptionFragment
import com.eltabex.model.Conversation
import com.eltabex.model.TagData
import com.google.gson.Gson

/**
 * Pages of the channel info screen: tabCount pages, the first being the chat's details and
 * actions (ChatOptionFragment). The source has no history page, so a second page stays empty.
 */
class InfoPagerAdapter(
        fragmentManager: FragmentManager,
        private val conversation: Conversation,
        private val tabCount: Int,
        private val tagData: ArrayList<TagData>,
        private val dealId: String?,
        private val hasBotRunning: Boolean,
        private val directOpen: Boolean,
        private val isMerchantChat: Boolean
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        // With tabCount 2, position 1 is this blank Fragment.
        if (position != 0) return Fragment()
        val arguments = Bundle()
        arguments.putString("conversation", Gson().toJson(conversation))
        arguments.putParcelableArrayList("tag_data", tagData)
        arguments.putString("deal_id", dealId)
        // The fragment is told a history page exists whenever more than one tab is asked for: true
        // for tabCount 2, false for 1.
        arguments.putBoolean("btnHistory", tabCount > 1)
        arguments.putBoolean("hasBotRunning", hasBotRunning)
        arguments.putBoolean("directOpen", directOpen)
        arguments.putBoolean("isMerchantChat", isMerchantChat)
        val fragment = ChatOptionFragment()
        fragment.arguments = arguments
        return fragment
    }

    override fun getCount(): Int = tabCount
}

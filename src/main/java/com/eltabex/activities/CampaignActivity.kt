package com.eltabex.activities

import com.eltabex.R
import com.eltabex.database.CommonData
import com.eltabex.model.Conversation

/**
 * The announcement channels with unread messages (HippoConfig.openMobileCampaigns), listed and
 * opened as the inbox does.
 */
class CampaignActivity : HomeActivity() {
    override fun titleId(): Int = R.string.hippo_campaigns

    override fun shows(conversation: Conversation): Boolean =
            CommonData.getAnnouncementChannels().contains(conversation.channelId)
}

package com.eltabex

/**
 * Options of the campaigns screen that HippoConfig.openMobileCampaigns opens.
 */
class MobileCampaignBuilder

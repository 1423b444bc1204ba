/*
 * An inbox with its own title, whose chats open flagged as merchant chats.
 */
package com.eltabex.activities

import com.eltabex.R

/**
 * The merchant's chats (HippoConfig.openMerchantChat): the inbox, whose conversations open as
 * merchant chats.
 */
class MerchantActivity : HomeActivity() {
    override fun titleId(): Int = R.string.hippo_merchant_chat
}

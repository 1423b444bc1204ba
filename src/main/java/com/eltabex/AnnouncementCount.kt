package com.eltabex

/**
 * Told, at login, how many announcement channels have unread messages.
 */
interface AnnouncementCount {
    fun unreadAnnouncementsCount(count: Int)
}

/*
 * Every accessor opens the same Paper book and reads or writes under a fixed key. Keys for a
 * channel or a session are formed by appending its id, such as "sent_messages_42" or "group_call_"
 * plus the transaction id. Readers with a default return it when the key was never written.
 * Message maps are LinkedHashMaps, so they are read back in the order they were stored. JSON
 * objects are kept as strings and rebuilt when read.
 */
package com.eltabex.database

import android.content.Context
import android.os.Build
import com.eltabex.HippoApplication
import com.eltabex.HippoConfigAttributes
import com.eltabex.MobileCampaignBuilder
import com.eltabex.helper.VersionUpdate
import com.eltabex.model.Message
import com.eltabex.model.groupCall.GroupCallData
import io.paperdb.Paper
import org.json.JSONObject

/**
 * The chat SDK's store: a Paper book named [name] holding the config attributes, the chosen
 * language, the server clock offset, the group call sessions and each channel's local messages.
 */
object CommonData {

    const val name = "hippo_agent_data"

    /**
     * Paper.book is called on each access rather than kept, and every call names the same book.
     */
    private fun book() = Paper.book(name)

    @JvmStatic
    fun saveAttributes(attributes: HippoConfigAttributes) {
        book().write("config_attributes", attributes)
    }

    @JvmStatic
    fun getConfigAttributes(): HippoConfigAttributes? = book().read("config_attributes")

    @JvmStatic
    fun saveCurrentLang(lang: String) {
        book().write("current_lang", lang)
    }

    /**
     * The language chosen for the chat, "" until one is saved.
     */
    @JvmStatic
    fun getCurrentLanguage(): String = book().read("current_lang", "")

    /**
     * diff is server time minus device time, in milliseconds.
     */
    @JvmStatic
    fun saveTimeDiff(diff: Long) {
        book().write("time_diff", diff)
    }

    @JvmStatic
    fun getDiff(): Long = book().read("time_diff", 0L)

    /**
     * Keeps the ids of the announcement channels with unread messages.
     */
    @JvmStatic
    fun setAnnouncementCount(unreadChannels: HashSet<Int>) {
        book().write("unread_announcements", unreadChannels)
    }

    @JvmStatic
    fun getAnnouncementChannels(): HashSet<Int> = book().read("unread_announcements", HashSet())

    /**
     * The key the live connection encrypts its login with: the logged-in agent's, else "".
     */
    @JvmStatic
    fun getAuthKey(): String = HippoApplication.getInstance().userData?.authKey ?: ""

    @JvmStatic
    fun getVersionInfo(): VersionUpdate? = book().read("latest_version")

    /**
     * 1 when the latest version must be installed before the chat can be used, else 0.
     */
    @JvmStatic
    fun getInstallType(): Int = book().read("install_type", 0)

    @JvmStatic
    fun getCampaignBuilder(): MobileCampaignBuilder? = book().read("campaign_builder")

    @JvmStatic
    fun saveGroupCall(transactionId: String, groupCallData: GroupCallData) {
        // Each session has its own key, so saving one transaction never touches another, and
        // saving the same one again replaces it.
        book().write("group_call_$transactionId", groupCallData)
    }

    @JvmStatic
    fun getGroupData(transactionId: String): GroupCallData? = book().read("group_call_$transactionId")

    @JvmStatic
    fun deleteGroupData(transactionId: String) {
        book().delete("group_call_$transactionId")
    }

    /**
     * The device and app, as the chat server records them with a request.
     */
    @JvmStatic
    fun deviceDetails(context: Context): JSONObject {
        val details = JSONObject()
        details.put("manufacturer", Build.MANUFACTURER)
        details.put("model", Build.MODEL)
        details.put("os_version", Build.VERSION.RELEASE)
        // If the package lookup fails, the details go out without app_version instead of the call
        // failing.
        try {
            details.put("app_version", context.packageManager.getPackageInfo(context.packageName, 0).versionName)
        } catch (e: Exception) {
        }
        return details
    }

    /**
     * A channel's sent messages, keyed by muid (date headers by their date), in display order.
     */
    @JvmStatic
    fun getSentMessageByChannel(channelId: Int): LinkedHashMap<String, Message> =
        book().read("sent_messages_$channelId", LinkedHashMap())

    @JvmStatic
    fun setSentMessageByChannel(channelId: Int, messages: LinkedHashMap<String, Message>) {
        // Writes the whole map, replacing everything the channel had stored.
        book().write("sent_messages_$channelId", messages)
    }

    /**
     * A channel's messages not yet delivered, keyed by muid.
     */
    @JvmStatic
    fun getUnsentMessageByChannel(channelId: Int): LinkedHashMap<String, Message> =
        book().read("unsent_messages_$channelId", LinkedHashMap())

    @JvmStatic
    fun setUnsentMessageByChannel(channelId: Int, messages: LinkedHashMap<String, Message>) {
        book().write("unsent_messages_$channelId", messages)
    }

    /**
     * The JSON form of the undelivered messages, which is what gets published. Kept as text in
     * the store.
     */
    @JvmStatic
    fun getUnsentMessageMapByChannel(channelId: Int): LinkedHashMap<String, JSONObject> {
        val stored: LinkedHashMap<String, String> = book().read("unsent_message_map_$channelId", LinkedHashMap())
        // mapValuesTo keeps the key order, so entries come back in the order they were written. A
        // stored string that is not valid JSON makes JSONObject throw.
        return stored.mapValuesTo(LinkedHashMap()) { JSONObject(it.value) }
    }

    @JvmStatic
    fun setUnsentMessageMapByChannel(channelId: Int, messages: LinkedHashMap<String, JSONObject>) {
        // Each value is stored in its toString form, the text that getUnsentMessageMapByChannel
        // parses back.
        book().write("unsent_message_map_$channelId", messages.mapValuesTo(LinkedHashMap()) { it.value.toString() })
    }
}

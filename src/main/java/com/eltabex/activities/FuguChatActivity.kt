/*
 * Keeps one channel's message list in step from three sources: the history fetched on load,
 * messages from the live channel, and messages this screen sends. All three go through put, which
 * drops empty payloads and matches messages by muid, and then through show, which rebuilds every
 * row. Pending holds a status label per muid until the server's own copy of that message arrives.
 * Text is published at once. A file is copied to the cache and queued in prefs for
 * UploadingService, and it is published only when the service's broadcast reports success.
 * Sending, attaching and the menu all stay inert until channelId is above 0.
 */
package com.eltabex.activities

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.eltabex.Config
import com.eltabex.HippoApplication
import com.eltabex.PrescriptionModule.CustomFieldsPrescriptionActivity
import com.eltabex.PrescriptionModule.model.BusinessTemplate
import com.eltabex.R
import com.eltabex.adapters.RowsAdapter
import com.eltabex.database.CommonData
import com.eltabex.langs.Restring
import com.eltabex.model.ChannelMessages
import com.eltabex.model.ChatResponse
import com.eltabex.model.Conversation
import com.eltabex.model.FileuploadModel
import com.eltabex.model.Image
import com.eltabex.model.Message
import com.eltabex.retrofit.APIError
import com.eltabex.retrofit.CommonParams
import com.eltabex.retrofit.ResponseResolver
import com.eltabex.retrofit.RestClient
import com.eltabex.utils.DateUtils
import com.eltabex.utils.ToastUtil
import com.eltabex.utils.filePicker.Prefs
import com.eltabex.utils.filePicker.UploadingService
import faye.FayeServiceListener
import faye.FuguAgentFayeClient
import faye.FuguAgentMetaMessage
import org.json.JSONObject
import java.io.File
import java.io.Serializable
import java.util.Date
import java.util.UUID

/**
 * One conversation as an agent sees it: its messages, kept live over the chat server's live
 * channel ("/" + channel id), and a bar to send text, or a file queued to UploadingService. A
 * conversation that does not exist yet (no channel id above 0) is first opened from the
 * transaction id and the customer's key or the other user's email. The menu leads to the
 * channel's info and to sending a prescription. HippoChatActivity is the customer's side.
 */
open class FuguChatActivity : FuguBaseActivity(), FayeServiceListener {

    /**
     * Starts as the conversation from the intent. Once the messages load, the server's copy
     * replaces it, and the menu options check its agentId.
     */
    protected var conversation = Conversation()
    /**
     * Stays -1 until the intent or createConversation supplies an id above 0. Sending, attaching
     * and the menu all check it.
     */
    private var channelId = -1
    /**
     * Ordered as shown on screen. Row i of the adapter is always messages[i], because show maps
     * each message to exactly one row in order.
     */
    private val messages = ArrayList<Message>()
    /** What is shown beside this screen's messages the server has not echoed yet, by muid. */
    private val pending = HashMap<String?, String>()
    /**
     * The tapped row's position is used directly as an index into messages.
     */
    private val adapter = RowsAdapter { openAttachment(messages[it]) }
    private var client: FuguAgentFayeClient? = null
    private lateinit var list: RecyclerView
    /**
     * Gson type for the upload queue that is stored as JSON under "pref_upload_data" and shared
     * with UploadingService.
     */
    private val uploadType = object : TypeToken<ArrayList<FileuploadModel>>() {}.type

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hippo_list)
        // With no "conversation" extra, Gson returns null and an empty Conversation is used, so
        // the screen then creates a new conversation.
        conversation = Gson().fromJson(intent.getStringExtra("conversation"), Conversation::class.java) ?: Conversation()
        setToolbar(findViewById(R.id.my_toolbar), conversation.label.orEmpty())
        list = findViewById(R.id.recycler_view)
        // stackFromEnd makes a short conversation sit at the bottom, next to the compose bar.
        list.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        list.adapter = adapter
        findViewById<View>(R.id.llCompose).visibility = View.VISIBLE
        findViewById<View>(R.id.ivSend).setOnClickListener { sendText() }
        findViewById<View>(R.id.ivAttach).setOnClickListener {
            // Picking is ignored until the channel exists, because each queued upload is keyed by
            // channelId.
            if (channelId > 0) startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                    .addCategory(Intent.CATEGORY_OPENABLE), PICK_FILE)
        }
        // The receiver is registered before any file can be queued and is unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(uploads, IntentFilter("HIPPO_FILE_UPLOAD"))
        val id = conversation.channelId ?: -1
        // A positive id means the conversation already exists, so only its messages are fetched.
        // Otherwise the conversation is created first.
        if (id > 0) loadMessages(id) else createConversation()
    }

    /** Who asks the chat server: the logged-in agent. */
    protected open fun auth(params: CommonParams.Builder): CommonParams.Builder =
            params.add("access_token", HippoApplication.getInstance().userData.accessToken)

    /** What opens a new conversation, beside auth. */
    protected open fun newConversation(params: CommonParams.Builder) {
        val email = intent.getStringExtra("one_two_one_email")
        // When there is no "transactionId" extra, the one-to-one email becomes the transaction id.
        // An empty label is turned into null so that opt leaves it out.
        params.opt("transaction_id", intent.getStringExtra("transactionId") ?: email)
                .opt("user_unique_key", conversation.userUniqueKeys)
                .opt("other_user_email", email)
                .opt("label", conversation.label?.ifEmpty { null })
                .opt("grouping_tags", intent.getStringExtra("gt_tags"))
                .add("chat_type", if (intent.getBooleanExtra("is_one_two_one", false)) 2 else 0)
                .add("initiated_by_agent", if (intent.getBooleanExtra("initiated_by_agent", true)) 1 else 0)
    }

    /** The sender, as this screen's messages carry it. */
    protected open fun sender(): JSONObject = HippoApplication.getInstance().userData.let {
        // show and onReceivedMessage compare this user_id with each message's userId to tell this
        // user's own messages apart.
        JSONObject().put("user_id", it.userId).put("full_name", it.fullName)
    }

    /** Who the live channel is told it talks to, as UploadingService tells it. */
    protected open fun handshake(): JSONObject = JSONObject()
            .put("user_id", HippoApplication.getInstance().userData.userId).put("device_type", 1).put("source", 1)

    /**
     * Skips null values, so opt("label", null) returns the builder unchanged and the key is never
     * sent.
     */
    protected fun CommonParams.Builder.opt(key: String, value: Any?): CommonParams.Builder =
            if (value == null) this else add(key, value)

    private fun createConversation() {
        val params = auth(CommonParams.Builder())
        newConversation(params)
        RestClient.getApiInterface().createConversation(params.build().map)
                .enqueue(object : ResponseResolver<ChatResponse<Conversation>>(this, true, true) {
                    override fun success(result: ChatResponse<Conversation>) {
                        val id = result.data?.channelId ?: -1
                        // A reply without a channel id above 0 is treated as a failure, which
                        // shows the message and closes the screen.
                        if (id > 0) loadMessages(id) else failure(APIError(result.statusCode, result.message))
                    }

                    override fun failure(error: APIError) {
                        ToastUtil.getInstance(this@FuguChatActivity).showToast(error.message)
                        finish()
                    }
                })
    }

    /**
     * Shows the channel's latest messages (keeping any that arrived meanwhile) and listens to it.
     */
    private fun loadMessages(id: Int) {
        // channelId must be set before listen, because the subscription path "/" + channelId is
        // built from it.
        channelId = id
        // Published so that UploadingService can tell which channel is on screen.
        currentChannelId = id
        listen()
        RestClient.getApiInterface().getMessages(auth(CommonParams.Builder()).add("channel_id", id).build().map)
                .enqueue(object : ResponseResolver<ChatResponse<ChannelMessages>>(this, false, true) {
                    override fun success(result: ChatResponse<ChannelMessages>) {
                        val data = result.data ?: return
                        conversation = data
                        updateToolbar(findViewById(R.id.my_toolbar), data.label.orEmpty())
                        val history = data.messages.orEmpty()
                        // Keeps messages that arrived live or were sent here before the history
                        // came back, if the history lacks them. For example, if pending A is in
                        // the list and the history is B, C, the result is B, C, A. If the history
                        // holds A, its copy replaces the local one.
                        val later = messages.filter { m -> history.none { it.muid == m.muid } }
                        messages.clear()
                        history.forEach { put(it) }
                        messages.addAll(later)
                        show()
                    }

                    override fun failure(error: APIError) {
                        ToastUtil.getInstance(this@FuguChatActivity).showToast(error.message)
                    }
                })
    }

    private fun listen() {
        // The handshake JSON travels as the meta message's ext. Each call builds a new client, and
        // onDestroy disconnects it.
        val meta = FuguAgentMetaMessage()
        meta.setAllExt(handshake().toString())
        client = FuguAgentFayeClient(Config.getFayeServerUrl() + "faye", meta).also {
            it.setServiceListener(this)
            it.subscribeChannel("/$channelId")
            it.connectServer()
        }
    }

    /** Adds a message with text or a file, or replaces the one of the same muid. */
    private fun put(m: Message) {
        // A payload with no text, url, image url or file name is never added or shown.
        if (m.message.isNullOrBlank() && m.url == null && m.imageUrl == null && m.fileName == null) return
        // A null muid never matches, so such messages are always appended rather than replacing
        // another.
        val at = messages.indexOfFirst { it.muid != null && it.muid == m.muid }
        if (at >= 0) messages[at] = m else messages.add(m)
        // Either a type-1 message or one carrying a url counts as the server's copy, and that
        // clears the pending label.
        if (m.messageType == 1 || m.url != null || m.imageUrl != null) pending.remove(m.muid)
    }

    private fun show() {
        val me = sender().optLong("user_id")
        adapter.rows = messages.map { m ->
            val who = if (m.userId == me) Restring.getString(this, R.string.hippo_you) else m.fullName.orEmpty()
            // Falls back from blank text to the file name, then the url, then the image url, so a
            // file message still shows something.
            val text = m.message?.takeIf { it.isNotBlank() } ?: m.fileName ?: m.url ?: m.imageUrl ?: ""
            // A pending label L is appended in brackets, so "hi" becomes "hi (L)".
            Pair(who, pending[m.muid]?.let { "$text ($it)" } ?: text)
        }
        if (messages.isNotEmpty()) list.scrollToPosition(messages.size - 1)
    }

    /** A new message of this sender, in the shape the live channel carries. */
    private fun newMessage(type: Int): JSONObject = sender().put("muid", UUID.randomUUID().toString())
            .put("message_type", type).put("is_typing", 0)
            .put("date_time", DateUtils.getInstance().convertToUTC(DateUtils.getFormattedDate(Date())))

    private fun sendText() {
        val input = findViewById<EditText>(R.id.etMessage)
        val text = input.text.toString().trim()
        // A blank input, or no channel yet, returns before the field is cleared, so the typed text
        // stays.
        if (text.isEmpty() || channelId <= 0) return
        input.setText("")
        publish(newMessage(1).put("message", text))
    }

    private fun publish(json: JSONObject) {
        val m = Gson().fromJson(json.toString(), Message::class.java)
        // put runs before the label is set. A text message is type 1, so put clears pending for
        // its muid, and setting the label afterwards keeps it.
        put(m)
        pending[m.muid] = Restring.getString(this, R.string.hippo_sending)
        show()
        client?.publish("/$channelId", json)
    }

    /**
     * Copies the picked file into the cache, keeps its message as unsent and queues it for
     * UploadingService, which uploads it and hands the message back (status 0) to publish.
     */
    private fun sendFile(uri: Uri) {
        // The name comes from the provider's display name, then the uri's last segment, then
        // "file". File(it).name strips any directories, so "a/b.pdf" becomes "b.pdf". An empty
        // name, "." or ".." also becomes "file".
        val name = (contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: "file").let { File(it).name }.takeUnless { it.isEmpty() || it == "." || it == ".." } ?: "file"
        // The copy goes under cacheDir/uploads. A later pick with the same name overwrites it.
        val file = File(File(cacheDir, "uploads").apply { mkdirs() }, name)
        // If the uri cannot be opened, nothing is queued or shown.
        contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return
        val mime = contentResolver.getType(uri).orEmpty()
        // The type is taken from the MIME prefix. "image/png" gives image and message type 10,
        // while "application/pdf" gives file and type 11.
        val type = listOf("image", "video", "audio").firstOrNull { mime.startsWith("$it/") } ?: "file"
        val json = newMessage(if (type == "image") 10 else 11).put("message", "").put("file_name", name)
                .put("document_type", type).put("local_url", file.absolutePath)
        val m = Gson().fromJson(json.toString(), Message::class.java)
        m.setLocalImagePath(file.absolutePath)
        // Both the Message and its raw JSON are stored per channel, keyed by muid, until
        // forgetUnsent removes them.
        CommonData.setUnsentMessageByChannel(channelId, CommonData.getUnsentMessageByChannel(channelId).also { it[m.muid] = m })
        CommonData.setUnsentMessageMapByChannel(channelId, CommonData.getUnsentMessageMapByChannel(channelId).also { it[m.muid] = json })
        // Read-modify-write of the shared queue. An empty or missing pref makes Gson return null,
        // so a new list is started.
        val queue = Gson().fromJson<ArrayList<FileuploadModel>>(Prefs.with(this).getString("pref_upload_data", ""), uploadType) ?: ArrayList()
        // messages.size is read before put, so it is the index this message is about to take.
        queue.add(FileuploadModel(channelId, m.muid, file.absolutePath, name, messages.size, json))
        Prefs.with(this).save("pref_upload_data", Gson().toJson(queue, uploadType))
        put(m)
        pending[m.muid] = Restring.getString(this, R.string.hippo_sending)
        show()
        val service = Intent(this, UploadingService::class.java).setAction("start")
        // From Android O on, a background app must start the service as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(service) else startService(service)
    }

    /** Forgets a file message once it is handed over to publish. */
    private fun forgetUnsent(muid: String) {
        CommonData.setUnsentMessageByChannel(channelId, CommonData.getUnsentMessageByChannel(channelId).also { it.remove(muid) })
        CommonData.setUnsentMessageMapByChannel(channelId, CommonData.getUnsentMessageMapByChannel(channelId).also { it.remove(muid) })
    }

    /** UploadingService's word on a queued file: 0 uploaded, anything else failed (5 with a reason). */
    private val uploads = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val model = Gson().fromJson(intent.getStringExtra("fileuploadModel"), FileuploadModel::class.java)
            // The muid comes from the extra, otherwise from the model. With neither, the broadcast
            // is ignored.
            val muid = intent.getStringExtra("muid") ?: model?.muid ?: return
            // Uploads for messages not in this screen's list, such as those of another channel,
            // are ignored.
            if (messages.none { it.muid == muid }) return
            if (intent.getIntExtra("broadcast_status", -1) == 0) {
                val json = model?.messageObject ?: return
                forgetUnsent(muid)
                // The unsent entries are removed first. publish then adds the message to the list
                // again, marks it sending and sends it live.
                publish(json)
            } else {
                pending[muid] = Restring.getString(this@FuguChatActivity, R.string.hippo_not_sent)
                intent.getStringExtra("errorMessage")?.let { ToastUtil.getInstance(this@FuguChatActivity).showToast(it) }
                show()
            }
        }
    }

    private fun openAttachment(m: Message) {
        // A message with neither url nor image url, such as a file not yet uploaded, does nothing
        // when tapped.
        val url = m.url ?: m.imageUrl ?: return
        if (m.messageType == 10 || m.documentType == "image") {
            startActivity(Intent(this, ImageDisplayActivity::class.java)
                    .putExtra("image", Image(url, m.thumbnailUrl, m.muid, m.fullName.orEmpty(), m.sentAtUtc.orEmpty()) as Serializable))
        } else if (m.documentType == "video") {
            startActivity(Intent(this, VideoPlayerActivity::class.java).putExtra("url", url).putExtra("title", m.fileName))
        } else try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            ToastUtil.getInstance(this).showToast(getString(R.string.no_handler))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The item ids INFO and PRESCRIPTION also serve as the request codes of the screens they
        // open.
        menu.add(Menu.NONE, INFO, Menu.NONE, Restring.getString(this, R.string.channel_info))
        menu.add(Menu.NONE, PRESCRIPTION, Menu.NONE, Restring.getString(this, R.string.send_prescription))
        return true
    }

    /** Both options wait for the conversation to be loaded. */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == INFO || item.itemId == PRESCRIPTION) {
            // Until the channel exists and the conversation has an agentId, the tap is consumed
            // and does nothing.
            if (channelId > 0 && conversation.agentId != null) {
                if (item.itemId == INFO) startActivityForResult(Intent(this, ChannelInfoActivity::class.java)
                        .putExtra("conversation", Gson().toJson(conversation, Conversation::class.java))
                        .putParcelableArrayListExtra("tag_data", conversation.tags)
                        .putExtra("btnHistory", true)
                        .putExtra("isMerchantChat", intent.getBooleanExtra("isMerchantChat", false)), INFO)
                else chooseTemplate()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /** Picks the business's prescription template (asking when there are several) to fill in. */
    private fun chooseTemplate() {
        RestClient.getApiInterface().getTemplates(auth(CommonParams.Builder()).build().map)
                .enqueue(object : ResponseResolver<ChatResponse<ArrayList<BusinessTemplate>>>(this, true, true) {
                    override fun success(result: ChatResponse<ArrayList<BusinessTemplate>>) {
                        val templates = result.data.orEmpty()
                        // No templates shows a toast, and exactly one is used directly. With
                        // several, a dialog lists each template by its name, or by its templateId
                        // when it has no name.
                        when {
                            templates.isEmpty() -> ToastUtil.getInstance(this@FuguChatActivity).showToast(getString(R.string.no_data_found))
                            templates.size == 1 -> sendPrescription(templates[0])
                            else -> AlertDialog.Builder(this@FuguChatActivity)
                                    .setItems(templates.map { it.name ?: it.templateId.toString() }.toTypedArray()) { _, which ->
                                        sendPrescription(templates[which])
                                    }.show()
                        }
                    }

                    override fun failure(error: APIError) {
                        ToastUtil.getInstance(this@FuguChatActivity).showToast(error.message)
                    }
                })
    }

    /** The server sends the filled prescription in the conversation; it arrives live. */
    private fun sendPrescription(template: BusinessTemplate) {
        startActivityForResult(Intent(this, CustomFieldsPrescriptionActivity::class.java)
                .putExtra("template", Gson().toJson(template)).putExtra("channelID", channelId.toString()), PRESCRIPTION)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or a result without a uri, sends nothing.
        if (requestCode == PICK_FILE && resultCode == RESULT_OK) data?.data?.let { sendFile(it) }
        // The options screen answers the conversation's new status (1 open, 2 closed).
        if (requestCode == INFO && (resultCode == 1 || resultCode == 2)) conversation.status = resultCode
    }

    override fun onResume() {
        super.onResume()
        // Claims currentChannelId again on return, since another chat screen may have changed or
        // cleared it meanwhile.
        if (channelId > 0) currentChannelId = channelId
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploads)
        // The listener is removed before disconnecting, so no callback reaches a destroyed screen.
        client?.setServiceListener(null)
        client?.disconnectServer()
        // Cleared only while it still holds this screen's channel, so a newer chat screen's value
        // is left alone.
        if (currentChannelId == channelId) currentChannelId = -1
        super.onDestroy()
    }

    override fun onReceivedMessage(client: FuguAgentFayeClient, message: String?, channel: String?) {
        // Messages for any other channel path, or without a body, are dropped.
        if (channel != "/$channelId" || message == null) return
        // A body that fails to parse as a Message is dropped instead of crashing the client's
        // thread.
        val m = try {
            Gson().fromJson(message, Message::class.java)
        } catch (e: Exception) {
            null
        } ?: return
        // put, show and the read call touch the list and the views, so they run on the UI thread.
        runOnUiThread {
            put(m)
            show()
            // contains is true only if put kept m, so an empty payload or this user's own message
            // never triggers a read.
            if (m.userId != sender().optLong("user_id") && messages.contains(m)) markRead()
        }
    }

    /** Another's message, read on this screen: the chat server counts it read, as loading the conversation does. */
    private fun markRead() {
        RestClient.getApiInterface().getMessages(auth(CommonParams.Builder()).add("channel_id", channelId).build().map)
                .enqueue(object : ResponseResolver<ChatResponse<ChannelMessages>>(this, false, false) {
                    override fun success(result: ChatResponse<ChannelMessages>) {}

                    override fun failure(error: APIError) {}
                })
    }

    /**
     * The connection callbacks are required by FayeServiceListener, and this screen takes no
     * action on them.
     */
    override fun onConnectedServer(client: FuguAgentFayeClient) {}

    override fun onDisconnectedServer(client: FuguAgentFayeClient) {}

    override fun onErrorReceived(client: FuguAgentFayeClient, error: String?, channel: String?) {}

    override fun onWebSocketError() {}

    override fun onPongReceived() {}

    companion object {
        /** The channel of the conversation on screen, -1 when none; UploadingService reads it. */
        @JvmField
        var currentChannelId = -1
        private const val PICK_FILE = 301
        private const val INFO = 302
        private const val PRESCRIPTION = 303
    }
}

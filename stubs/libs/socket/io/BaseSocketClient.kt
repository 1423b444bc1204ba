// Stands in for the chat SDK's live-connection client socket.io.BaseSocketClient (an SDK-internal
// package published nowhere). It speaks the Bayeux messages of the Faye protocol as JSON text
// frames over an OkHttp WebSocket to the chat server (stubs/chat): "/meta/handshake" with the
// credentials in "ext", "/meta/subscribe" and "/meta/unsubscribe" with a "subscription",
// "/meta/connect" as the heartbeat (its answer is the pong), "/meta/disconnect", and a publish as
// {"channel", "data"}. Messages published on subscribed channels arrive as {"channel", "data"}.
// Callbacks come on OkHttp's socket thread.
package socket.io

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

abstract class BaseSocketClient(private val url: String, private val ext: JSONObject) {

    /** The socket is open (the handshake may still be pending). */
    @Volatile
    var isConnectedServer = false
        private set

    /** The server accepted the handshake. */
    @Volatile
    var isConnectionBinded = false
        private set

    private var socket: WebSocket? = null
    private var clientId: String? = null
    private var heartbeat: ScheduledFuture<*>? = null
    private var listener: FayeClientListener? = null
    private var nextId = 0

    /** Channels subscribed to; sent again after every handshake. */
    protected val channels = LinkedHashSet<String>()

    /** Publishes made before the handshake, sent once it succeeds. */
    private val waiting = ArrayList<JSONObject>()

    fun setmConnectionListener(listener: FayeClientListener?) {
        this.listener = listener
    }

    @Synchronized
    fun connectServer() {
        if (socket == null) socket = http.newWebSocket(Request.Builder().url(url).build(), Peer())
    }

    fun disconnectServer() {
        val ws = synchronized(this) { socket } ?: return
        if (isConnectionBinded) ws.send(meta("/meta/disconnect").toString())
        ws.close(1000, null)
        closed(ws, null)
    }

    @Synchronized
    fun subscribeChannel(channel: String) {
        channels.add(channel)
        if (isConnectionBinded) send(meta("/meta/subscribe").put("subscription", channel))
    }

    @Synchronized
    fun unsubscribeChannel(channel: String) {
        if (channels.remove(channel) && isConnectionBinded) send(meta("/meta/unsubscribe").put("subscription", channel))
    }

    /** hasEncrypt is not acted on: the replacement chat server reads the message as sent. */
    @Synchronized
    fun publish(channel: String, json: JSONObject, hasEncrypt: Boolean) {
        val m = JSONObject().put("channel", channel).put("data", json)
        if (isConnectionBinded) send(m) else waiting.add(m)
    }

    /** A subscription or publish the server refused. */
    protected open fun failed(channel: String, error: String) {}

    /** The socket broke. */
    protected open fun socketError() {}

    private fun meta(channel: String) = JSONObject().put("channel", channel)

    private fun send(m: JSONObject) {
        socket?.send(m.put("clientId", clientId).put("id", (++nextId).toString()).toString())
    }

    private fun receive(ws: WebSocket, m: JSONObject) {
        val channel = m.optString("channel")
        val ok = m.optBoolean("successful", true)
        val l = listener
        when {
            channel == "/meta/handshake" -> {
                if (!ok) {
                    l?.onConnectError(m.optString("error"))
                    return
                }
                synchronized(this) {
                    if (ws != socket) return
                    clientId = m.optString("clientId")
                    isConnectionBinded = true
                    for (c in channels) send(meta("/meta/subscribe").put("subscription", c))
                    for (p in waiting) send(p)
                    waiting.clear()
                    heartbeat = timer.scheduleAtFixedRate({
                        synchronized(this) { if (ws == socket && isConnectionBinded) send(meta("/meta/connect").put("connectionType", "websocket")) }
                    }, HEARTBEAT_SECONDS, HEARTBEAT_SECONDS, TimeUnit.SECONDS)
                }
                l?.onConnect()
            }
            channel == "/meta/connect" -> l?.onPong()
            channel == "/meta/subscribe" -> if (ok) l?.onSubscribe(m.toString()) else failed(m.optString("subscription"), m.optString("error"))
            channel.startsWith("/meta/") -> {}
            m.has("data") -> l?.onNewMessage(channel, m.opt("data").toString())
            else -> {
                l?.onPublish(m.toString())
                if (!ok) failed(channel, m.optString("error"))
            }
        }
    }

    private fun closed(ws: WebSocket, error: String?) {
        val wasBound: Boolean
        synchronized(this) {
            if (ws != socket) return
            wasBound = isConnectionBinded
            socket = null
            clientId = null
            isConnectedServer = false
            isConnectionBinded = false
            heartbeat?.cancel(false)
            heartbeat = null
        }
        if (error != null && !wasBound) listener?.onConnectError(error) else listener?.onDisconnect()
    }

    private inner class Peer : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            synchronized(this@BaseSocketClient) {
                if (webSocket != socket) return
                isConnectedServer = true
            }
            webSocket.send(meta("/meta/handshake").put("version", "1.0")
                .put("supportedConnectionTypes", JSONArray().put("websocket")).put("ext", ext).toString())
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            if (text.trimStart().startsWith("[")) {
                val a = JSONArray(text)
                for (i in 0 until a.length()) receive(webSocket, a.getJSONObject(i))
            } else receive(webSocket, JSONObject(text))
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            closed(webSocket, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            socketError()
            closed(webSocket, t.toString())
        }
    }

    private companion object {
        const val HEARTBEAT_SECONDS = 25L
        val http = OkHttpClient()
        val timer = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "live-heartbeat").apply { isDaemon = true } }
    }
}

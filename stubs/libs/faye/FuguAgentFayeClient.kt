// Stands in for the chat SDK's Faye client faye.FuguAgentFayeClient (an SDK-internal package
// published nowhere): the same Bayeux-over-WebSocket client as socket.io.BaseSocketClient, with
// the meta message's ext as its handshake credentials, reporting to a FayeServiceListener.
// Publishes made before the handshake go out once it succeeds.
package faye

import org.json.JSONObject
import socket.io.BaseSocketClient
import socket.io.FayeClientListener

class FuguAgentFayeClient(url: String, meta: FuguAgentMetaMessage) : BaseSocketClient(url, meta.ext) {

    @Volatile
    private var serviceListener: FayeServiceListener? = null

    init {
        setmConnectionListener(object : FayeClientListener {
            override fun onConnect() {
                serviceListener?.onConnectedServer(this@FuguAgentFayeClient)
            }

            override fun onConnectError(error: String?) {
                serviceListener?.onErrorReceived(this@FuguAgentFayeClient, error, "/meta/handshake")
            }

            override fun onDisconnect() {
                serviceListener?.onDisconnectedServer(this@FuguAgentFayeClient)
            }

            override fun onNewMessage(channel: String?, message: String?) {
                serviceListener?.onReceivedMessage(this@FuguAgentFayeClient, message, channel)
            }

            override fun onSubscribe(data: String?) {}

            override fun onPublish(status: String?) {}

            override fun onPong() {
                serviceListener?.onPongReceived()
            }
        })
    }

    fun setServiceListener(listener: FayeServiceListener?) {
        serviceListener = listener
    }

    fun publish(channel: String, data: JSONObject) = publish(channel, data, false)

    @Synchronized
    fun hasSubscribed(channel: String) = channels.contains(channel)

    override fun failed(channel: String, error: String) {
        serviceListener?.onErrorReceived(this, error, channel)
    }

    override fun socketError() {
        serviceListener?.onWebSocketError()
    }
}

// Stands in for the chat SDK's faye.FayeServiceListener (an SDK-internal package published
// nowhere): what a FuguAgentFayeClient reports to the service that owns it.
package faye

interface FayeServiceListener {
    fun onConnectedServer(client: FuguAgentFayeClient)

    fun onDisconnectedServer(client: FuguAgentFayeClient)

    /** A message published on a subscribed channel, as JSON text. */
    fun onReceivedMessage(client: FuguAgentFayeClient, message: String?, channel: String?)

    /** The server refused the handshake, a subscription or a publish on channel. */
    fun onErrorReceived(client: FuguAgentFayeClient, error: String?, channel: String?)

    fun onWebSocketError()

    fun onPongReceived()
}

// Stands in for the chat SDK's socket.io.FayeClientListener (an SDK-internal package published
// nowhere): what a live-connection client reports to its owner.
package socket.io

interface FayeClientListener {
    /** The server accepted the handshake; subscriptions and publishes now go out. */
    fun onConnect()

    /** The socket could not be opened, or the server refused the handshake (its error text). */
    fun onConnectError(error: String?)

    fun onDisconnect()

    /** A message published on a subscribed channel: the channel and the message's JSON text. */
    fun onNewMessage(channel: String?, message: String?)

    /** The server's reply to a subscription, as JSON text. */
    fun onSubscribe(data: String?)

    /** The server's reply to a publish, as JSON text ("successful", and "error" when refused). */
    fun onPublish(status: String?)

    /** The server answered a heartbeat. */
    fun onPong()
}

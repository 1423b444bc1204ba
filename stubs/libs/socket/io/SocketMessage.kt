// Stands in for the chat SDK's socket.io.SocketMessage (an SDK-internal package published
// nowhere): the user's credentials a live-connection client sends with its handshake.
package socket.io

import org.json.JSONObject

class SocketMessage {
    var userAuthObj: JSONObject = JSONObject()
}

// Stands in for the chat SDK's socket.io.SocketIOClient (an SDK-internal package published
// nowhere): a BaseSocketClient whose handshake carries the user's credentials and the auth
// payload (the encrypted login data) as "payload".
package socket.io

import org.json.JSONObject

class SocketIOClient(url: String, message: SocketMessage, payload: String) :
    BaseSocketClient(url, JSONObject(message.userAuthObj.toString()).put("payload", payload))

// Stands in for the chat SDK's faye.FuguAgentMetaMessage (an SDK-internal package published
// nowhere): the "ext" data a Faye client sends with its handshake.
package faye

import org.json.JSONObject

class FuguAgentMetaMessage {
    internal var ext = JSONObject()

    /** ext as JSON object text. */
    fun setAllExt(ext: String) {
        this.ext = JSONObject(ext)
    }
}

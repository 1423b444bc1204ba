/*
 * Gson fills data.meet_url, and both data and meetUrl stay null when the reply leaves them out.
 */
package com.eltabex.model.jitsiUrl

import com.google.gson.annotations.SerializedName

/**
 * Reply of joining a call through an invite link: the conference to open.
 */
class JitsiUrlData {
    var data: Data? = null

    class Data {
        @SerializedName("meet_url")
        var meetUrl: String? = null
    }
}

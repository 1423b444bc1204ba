/*
 * Gson reads person_id, hippo_init_id and session_token into nullable strings; hippoId takes the
 * hippo_init_id key, and any missing key stays null.
 */
package com.talreRix.models.CustomerDetail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The session of a newly signed-up account.
 */
class UserData : Serializable {
    @SerializedName("person_id")
    @Expose
    var personId: String? = null

    @SerializedName("hippo_init_id")
    @Expose
    var hippoId: String? = null

    @SerializedName("session_token")
    @Expose
    var sessionToken: String? = null
}

package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The community's deep-link settings: whether listings, posts and sessions may be shared as links.
 */
class DeepLinkingConifg : Serializable {
    @SerializedName("is_enabled")
    @Expose
    var isEnabled: Boolean = false
}

package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The community's deep-link settings: whether listings, posts and sessions may be shared as links,
 * and the dynamic-link domain and app ids the shared links carry.
 */
class DeepLinkingConifg : Serializable {
    @SerializedName("is_enabled")
    @Expose
    var isEnabled: Boolean = false

    @SerializedName("dynamic_link")
    @Expose
    var dynamicLink: String = ""

    @SerializedName("ios_bundle_id")
    @Expose
    var iosBundleId: String = ""

    @SerializedName("android_package_name")
    @Expose
    var androidPackageName: String = ""
}

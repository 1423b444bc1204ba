package com.talreRix.models.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The community's per-locale customizations, carried in the app config and the customer data: the
 * community's name as shown to the expert.
 */
class CommunityCustomization : Serializable {
    @SerializedName("name")
    @Expose
    var name: String? = null
}

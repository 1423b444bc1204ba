/*
 * Gson fills the single field from the JSON key name, and the class is Serializable for Java
 * object streams.
 */
package com.talreRix.models.AppConfig

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The community's per-locale customizations, carried in the app config and the customer data.
 */
class CommunityCustomization : Serializable {
    @SerializedName("name")
    var name: String? = null
}

/*
 * A serializable place that holds nullable Double coordinates, a free-text address and a separate
 * google_address string, each null when its key is absent.
 */
package com.valvovo.merchant.Module.poduct

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Location : Serializable {
    @SerializedName("latitude")
    @Expose
    var latitude: Double? = null

    @SerializedName("longitude")
    @Expose
    var longitude: Double? = null

    @SerializedName("address")
    @Expose
    var address: String? = null

    @SerializedName("google_address")
    @Expose
    var googleAddress: String? = null
}

/*
 * Holds marketplace search settings decoded by Gson, Serializable so they can be passed whole.
 * Absent keys leave mainSearch null, distanceUnit empty and limitSearchDistance false.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MarketplaceConfigurations: Serializable{

    @SerializedName("main_search")
    @Expose
    var mainSearch: String? = null

    @SerializedName("distance_unit")
    @Expose
    var distanceUnit: String?= ""

    @SerializedName("limit_search_distance")
    @Expose
    var limitSearchDistance: Boolean? = false
}

/*
 * Gson model of an origin location: address, google_address, latitude and longitude, each a string
 * that defaults to empty.
 */
package com.valvovo.merchant.Module.AppConfig.PostListingLocalResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OriginLocAttributes {

    @Expose
    @SerializedName("address")
    var address = ""

    @Expose
    @SerializedName("google_address")
    var googleAddress = ""

    @Expose
    @SerializedName("latitude")
    var latitude = ""

    @Expose
    @SerializedName("longitude")
    var longitude = ""
}

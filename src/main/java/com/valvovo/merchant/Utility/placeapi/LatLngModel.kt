/*
 * Gson fills lat and lng; a missing key reads as 0.0, the same as a real zero.
 */
package com.valvovo.merchant.Utility.placeapi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LatLngModel {
    @SerializedName("lat")
    @Expose
    var lat: Double = 0.0

    @SerializedName("lng")
    @Expose
    var lng: Double = 0.0
}

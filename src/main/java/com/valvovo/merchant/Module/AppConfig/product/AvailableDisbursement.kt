/*
 * Holds one disbursement entry read by Gson from the JSON keys "total", a nullable amount, and
 * "type".
 */
package com.valvovo.merchant.Module.AppConfig.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AvailableDisbursement : Serializable {
    @SerializedName("total")
    @Expose
    val total: Double? = 0.0

    @SerializedName("type")
    @Expose
    val type: String = ""
}

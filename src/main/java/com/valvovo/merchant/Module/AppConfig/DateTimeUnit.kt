/*
 * Gson model pairing a unit string with an integer price and a currency. Absent keys leave the
 * empty-string and zero defaults.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DateTimeUnit : Serializable {
    @SerializedName("unit")
    @Expose
    var unit: String? = ""

    @SerializedName("price")
    @Expose
    var price: Int? = 0

    @SerializedName("currency")
    @Expose
    var currency: String? = ""
}

/*
 * Gson model of a custom price slot, with an on/off flag, a slot interval and a price.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CustomPriceSlot : Serializable {

    @SerializedName(value = "enabled")
    @Expose
    var enabled: Boolean = false

    @SerializedName(value = "slot_interval")
    @Expose
    var slotInterval: Int = 0

    @SerializedName(value = "price")
    @Expose
    var price: Double = 0.0

    /**
     * Not annotated and not tied to price. It starts at "0" on its own.
     */
    var priceString = "0"
}

package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A payout gateway the expert can connect (Keys.PAYOUT_METHOD ids), and whether an account is
 * connected to it.
 */
class PayoutModel {
    @SerializedName("payment_gateway")
    @Expose
    var paymentGateway: String? = null

    @SerializedName("payment_gateway_id")
    @Expose
    var paymentGatewayId: Int? = null

    @SerializedName("account_added")
    @Expose
    var accountAdded: Boolean = false
}

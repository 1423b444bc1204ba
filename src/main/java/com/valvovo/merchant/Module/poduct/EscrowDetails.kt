/*
 * Groups a listing's escrow state from JSON: saved and available disbursement accounts, the
 * current transaction step, a redirect link and whether the seller is verified.
 */
package com.valvovo.merchant.Module.poduct

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.valvovo.merchant.Module.AppConfig.product.AvailableDisbursement

import java.util.ArrayList

class EscrowDetails {
    @SerializedName("saved_disbursements")
    @Expose
    var savedDisbursements: ArrayList<SavedDisbursement>? = null

    @SerializedName("available_disbursements")
    @Expose
    val availableDisbursements: ArrayList<AvailableDisbursement>? = null

    @SerializedName("transaction_step")
    @Expose
    var transactionStep: Int? = null

    @SerializedName("escrow_redirect_link")
    @Expose
    var escrow_redirect_link: String? = ""

    /**
     * Defaults to false when the key is absent, but an explicit JSON null leaves it null.
     */
    @SerializedName("seller_verified")
    @Expose
    var sellerVerified: Boolean? = false
}

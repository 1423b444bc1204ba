/*
 * Describes one saved payout account: holder name, bank name and numbers, clearing code, currency,
 * member id and type.
 */
package com.valvovo.merchant.Module.poduct

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SavedDisbursement {
    @SerializedName("account_name")
    @Expose
    val accountName: String? = null

    /**
     * These text fields default to an empty string when their key is absent, unlike the nullable
     * accountName and id.
     */
    @SerializedName("bank_aba_routing_number")
    @Expose
    val bankAbaRoutingNumber: String = ""

    @SerializedName("bank_account_number")
    @Expose
    val bankAccountNumber: String = ""

    @SerializedName("bank_name")
    @Expose
    val bankName: String = ""



    @SerializedName("clearing_system_code")
    @Expose
    val clearingSystemCode: String = ""

    @SerializedName("currency")
    @Expose
    val currency: String = ""

    @SerializedName("member_id")
    @Expose
    val memberId: String = ""

    @SerializedName("id")
    @Expose
    val id: Int? = null


    @SerializedName("type")
    @Expose
    val type: String = ""
}

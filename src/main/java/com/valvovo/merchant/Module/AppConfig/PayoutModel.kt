/*
 * Describes one payout gateway entry from the server and the account tied to it. Gson reads the
 * top-level fields and, when present, the payout_account_details object into AccountDetails.
 * AccountDetails carries every field that any gateway may send, and the fields a gateway does not
 * send stay null.
 */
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

    /**
     * False when the key is absent, so an entry without account_added reads as not connected.
     */
    @SerializedName("account_added")
    @Expose
    var accountAdded: Boolean = false

    /** The connected account as the server keeps it; null until an account is added. */
    @SerializedName("payout_account_details")
    @Expose
    var payoutAccountDetails: AccountDetails? = null

    /** Each gateway fills its own fields: Razorpay name/email/account number, Pagar.me company
     * and account id, PayPal type (EMAIL or PHONE) and value, Stripe status and holder, PayFast id. */
    class AccountDetails {
        @SerializedName("name") @Expose var name: String? = null
        @SerializedName("email") @Expose var email: String? = null
        @SerializedName("account_number") @Expose var accountNumber: String? = null
        @SerializedName("company_name") @Expose var companyName: String? = null
        @SerializedName("pagar_account_id") @Expose var pagarAccountID: String? = null
        @SerializedName("type") @Expose var type: String? = null
        @SerializedName("value") @Expose var value: String? = null
        @SerializedName("account_status") @Expose var accountStatus: String? = null
        /**
         * Gson parses this nested object with the same AccountDetails shape, so only the fields
         * present in the nested JSON are filled and the rest stay null.
         */
        @SerializedName("stripe_account_details") @Expose var stripAccountDetails: AccountDetails? = null
        @SerializedName("payfast_merchant_id") @Expose var payfastMerchantId: String? = null
    }
}

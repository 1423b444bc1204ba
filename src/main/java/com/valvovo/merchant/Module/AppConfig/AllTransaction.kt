/*
 * Holds one transaction record as Gson maps it from snake_case JSON keys, and exposes its amounts
 * as two-decimal strings for display. Every field is nullable or defaulted, so a missing key
 * leaves it null or false instead of failing the parse. Only the commission value assumes both
 * amounts are present.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class AllTransaction {
    @Expose
    @SerializedName("commission_rule")
    var commissionRule: String? = null
    @Expose
    @SerializedName("total_amount")
    var totalAmount: Double? = null
    @Expose
    @SerializedName("payment_gateway")
    var paymentGateway: String? = null
    @Expose
    @SerializedName("payout_amount")
    var payoutAmount: Double? = null
    @Expose
    @SerializedName("currency")
    var currency: String? = null
    @Expose
    @SerializedName("payment_gateway_id")
    var paymentGatewayId: Int? = null
    @Expose
    @SerializedName("transaction_date")
    var transactionDate: String? = null
    @Expose
    @SerializedName("payout_success")
    var payoutSuccess : Boolean = false
    @Expose
    @SerializedName("customer_email")
    var customerEmail: String? = null
    @Expose
    @SerializedName("transaction_id")
    var transactionId: Int? = null
    @Expose
    @SerializedName("currency_symbol")
    var currencySymbol: String? = null
    @Expose
    @SerializedName("created_at")
    var createdAt: String? = null



     /**
      * A null total maps to 0.0, so this yields "0.00". Locale.US symbols keep a dot as the
      * decimal separator on any device, so 12.5 becomes "12.50".
      */
     val formattedTotalAmount: String get() {
          return  DecimalFormat("0.00", DecimalFormatSymbols( Locale.US )).format(totalAmount ?: 0.0).toString()
     }

     val formattedPayoutAmount: String get() {
          return  DecimalFormat("0.00", DecimalFormatSymbols( Locale.US )).format(payoutAmount ?: 0.0).toString()
     }

     /**
      * Total minus payout, so 100.0 and 92.5 give "7.50". Throws NullPointerException if either
      * amount is null.
      */
     val commisionAmmount: String get() {
          return DecimalFormat("0.00", DecimalFormatSymbols( Locale.US )).format(totalAmount!! - payoutAmount!!).toString()
     }

    inner class Account {
        @Expose
        @SerializedName("payment_gateway_id")
        var paymentGatewayId: Int? = null
        @Expose
        @SerializedName("status")
        var status: Int? = null
    }

}

/*
 * Holds a payouts response decoded by Gson: the transactions list, the accounts list and the
 * commission rate as text, which stays empty if the key is absent.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PayoutsModel {
  @SerializedName("all_transactions")
  @Expose
  var allTransactions: ArrayList<AllTransaction>? = null

  @SerializedName("accounts")
  @Expose
  var accountlist: ArrayList<AllTransaction.Account>? = null

  @SerializedName("existing_commision_rate")
  @Expose
  var existingCommisionRate: String? = ""
}

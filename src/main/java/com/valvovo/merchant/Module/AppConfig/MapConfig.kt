/*
 * Holds map settings decoded by Gson. planType is a primitive Int and stays 0 when plan_type is
 * absent, while the string fields stay null.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MapConfig() {
  @SerializedName("client_id")
  @Expose
  var clientId: String? = null

  @SerializedName("map_key")
  @Expose
  var googleKey: String? = null

  @SerializedName("plan_type")
  @Expose
  var planType: Int =0

  @SerializedName("signature_key")
  @Expose
  var signatureKey: String? = null

}

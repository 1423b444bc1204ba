/*
 * Gson model of a listing's unit: type, kind, quantity selector and two keys, all strings.
 */
package com.valvovo.merchant.Module.AppConfig.PostListingLocalResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Inside this package Unit resolves to this class, not kotlin.Unit, which is why Listing's unit
 * field uses it.
 */
class Unit{
    @Expose
    @SerializedName("unit_type")
    var unitType: String?=""

    @Expose
    @SerializedName("kind")
    var kind=""

    @Expose
    @SerializedName("quantity_selector")
    var quantitySelector=""

    @Expose
    @SerializedName("selector_tr_key")
    var selectorTrKey = ""

    @Expose
    @SerializedName("name_tr_key")
    var nameTrKey = ""
}

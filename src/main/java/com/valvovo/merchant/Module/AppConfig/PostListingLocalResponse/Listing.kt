package com.valvovo.merchant.Module.AppConfig.PostListingLocalResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONArray

class Listing {

    @Expose
    @SerializedName("title")
    var title = ""

    @Expose
    @SerializedName("specialization")
    var specialization = ""

    @Expose
    @SerializedName("price")
    var price = ""

    @Expose
    @SerializedName("description")
    var description = ""

    @Expose
    @SerializedName("origin")
    var origin = ""

    @Expose
    @SerializedName("category_id")
    var categoryId = ""

    @Expose
    @SerializedName("listing_shape_id")
    var listingShapeId = ""

    @Expose
    @SerializedName("origin_loc_attributes")
    var originLocAttributes: OriginLocAttributes? = null

    /**
     * This is the Unit class in this package, not kotlin.Unit.
     */
    @Expose
    @SerializedName("unit")
    var unit: Unit? = null


    /**
     * Null until blocked dates are assigned.
     */
    @Expose
    @SerializedName("blocked_dates")
    var blockedDates: JSONArray? = null



}

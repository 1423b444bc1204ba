/*
 * Pairs a review receiver's id with an integer review value, both read by Gson and null when
 * absent.
 */
package com.valvovo.merchant.Module.poduct

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ListingReview : Serializable{


    @SerializedName("reciever_id")
    @Expose
    var recieverId: String? = null
    @SerializedName("review")
    @Expose
    var review: Int? = null
}

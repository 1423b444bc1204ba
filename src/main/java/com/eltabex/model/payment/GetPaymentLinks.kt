/*
 * Bundles an access token, plan id, list of type ids and optional language value.
 */
package com.eltabex.model.payment

data class GetPaymentLinks  (
    var access_token : String,
    var plan_id : Int,
    var type_array : ArrayList<Int>,
    val lang : String? = null


    )

/*
 * Gson fills this autocomplete reply's predictions list and status string; reading either before
 * parsing sets them throws.
 */
package com.valvovo.merchant.Utility.placeapi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talreRix.Utility.placeapi.Predictions

class AutoComplete {
    @SerializedName("predictions")
    @Expose
    lateinit var predictions: ArrayList<Predictions>
    @SerializedName("status")
    @Expose
    lateinit var status: String

}

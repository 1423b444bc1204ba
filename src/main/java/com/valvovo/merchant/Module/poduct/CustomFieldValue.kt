/*
 * Carries one custom field's value as Gson reads it: its type, chosen option ids and final string
 * values, all null until filled from JSON.
 */
package com.valvovo.merchant.Module.poduct

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class CustomFieldValue : Serializable {

    @SerializedName("type")
    @Expose
    var type: String? = null


    /**
     * Read from a JSON array of strings.
     */
    @SerializedName("final_value")
    @Expose
    var finalValue: Array<String>? = null

    @SerializedName("custom_field_id")
    @Expose
    val customFieldId: Int? = null

    @SerializedName("option_selected_ids")
    @Expose
    val optionSelectedIds: ArrayList<Int>? = null

    @SerializedName("cname")
    @Expose
    var cname: String? = null
}

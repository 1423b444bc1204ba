/*
 * Models one custom field as Gson reads it from JSON: its type, title, required and search flags,
 * option list, selected option ids, final string values and a numeric min and max. Properties
 * without SerializedName keys are held next to the payload values, and minAmount and maxAmount
 * give the bounds as non-null Doubles.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.valvovo.merchant.appdata.Codes
import com.talreRix.models.AppConfig.CustomFieldOption
import java.io.Serializable
import java.util.ArrayList

class PersonCustomField : Serializable {

    var position: Int = 0
    var viewType: Int = 0

    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("type")
    @Expose
    var type: String? = ""
    @SerializedName("required")
    @Expose
    var required: Boolean? = null
    @SerializedName("search_filter")
    @Expose
    var searchFilter: Boolean? = null
    @SerializedName("entity_type")
    @Expose
    var entityType: String? = ""
    @SerializedName("title")
    @Expose
    var title: String? = null
    @SerializedName("option_selected_ids")
    @Expose
    var optionSelectedIds: ArrayList<Int>? = null
    @SerializedName("name")
    @Expose
    var name: String? = ""
    @SerializedName("final_value")
    @Expose
    var finalValue: Array<String>? = null
    @SerializedName("custom_field_options")
    @Expose
    var customFieldOptions: ArrayList<CustomFieldOption>? = null
    @SerializedName("min")
    @Expose
    var min: Double? = 0.00
    @SerializedName("max")
    @Expose
    var max: Double? = 0.00


    /**
     * A missing min key keeps the 0.00 default, because the class has a no-argument constructor
     * for Gson to call; only an explicit JSON null reaches this !!.
     */
    val minAmount: Double get() {
        return min!!
    }

    /**
     * Throws NullPointerException when max arrives as explicit null, as with minAmount.
     */
    val maxAmount: Double get() {
        return max!!
    }

    var uploadedLink: String = ""
    var filenName: String? = ""
    var evnet: Int? = Codes.Event.NORMAL
    var selectedValue: String = ""
}

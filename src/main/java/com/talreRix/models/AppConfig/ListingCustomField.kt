/*
 * Describes a listing's custom field as read from JSON: its id, type, name, options, final values,
 * selected option ids and min/max bounds. Client-side selection and filter state sits alongside
 * these fields.
 */
package com.talreRix.models.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class ListingCustomField : Serializable{

    @SerializedName("custom_field_id")
    @Expose
    var customFieldId: Int? = null

    @SerializedName("custom_field_options")
    @Expose
    var customFieldOptions: ArrayList<CustomFieldOption>? = null

    @SerializedName("entity_type")
    @Expose
    var entityType: String? = null

    /**
     * Nullable array with no default, so it stays null until it is set.
     */
    @SerializedName("final_value")
    @Expose
    var finalValue: Array<String>? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("required")
    @Expose
    var required: Boolean = false

    @SerializedName("search_filter")
    @Expose
    var searchFilter: Boolean = false

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("name")
    @Expose
    var name: String = ""

    /**
     * min and max default to 0.0 but stay nullable, so a JSON null can still clear them.
     */
    @SerializedName("min")
    @Expose
    var min: Double? = 0.0

    @SerializedName("max")
    @Expose
    var max: Double? = 0.0

    @SerializedName("option_selected_ids")
    @Expose
    var optionSelectedIds: ArrayList<Int>? = null

    var isSelected:Boolean = false

    var isFilterApplied:Boolean = false

    var selectedValue: String? = ""
    var cname: String?= null
    /**
     * The filter bounds are separate non-null values starting at 0.0, kept apart from the min and
     * max fields.
     */
    var filterMin:Double = 0.0
    var filterMax:Double = 0.0
}

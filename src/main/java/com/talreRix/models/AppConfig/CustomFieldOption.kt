/*
 * Holds one option of a custom field, with id, title and slot pricing read from JSON, plus
 * independent client-side boolean flags that all start false.
 */
package com.talreRix.models.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.valvovo.merchant.Module.AppConfig.CustomPriceSlot

import java.io.Serializable
import java.util.ArrayList

class CustomFieldOption : Serializable{
    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("title")
    @Expose
    var title: String? = ""

    /**
     * Declared val with an empty default, so Kotlin code can read it without a null check and
     * cannot reassign it.
     */
    @SerializedName("custom_slot_pricing")
    @Expose
    val customSlotPricing: ArrayList<CustomPriceSlot> = ArrayList()
    var isSelected:Boolean = false
    var isSignUpSelected:Boolean = false
    var isSignUpDataChecked:Boolean = false
    var isFilterApplied:Boolean = false
    var isEditlist:Boolean = false

}

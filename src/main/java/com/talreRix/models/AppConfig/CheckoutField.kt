/*
 * Describes one checkout field whose JSON keys map through SerializedName, plus client-side state
 * (position, view type, file name, event, selected text, uploaded link) and a helper that checks
 * one field in a list for a selected option.
 */
package com.talreRix.models.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.valvovo.merchant.appdata.Codes

import java.io.Serializable
import java.util.ArrayList

class CheckoutField : Serializable {
    @SerializedName("checkout_field_options")
    @Expose
    var checkoutFieldOptions: ArrayList<CheckoutFieldOption>? = null
    @SerializedName("entity_type")
    @Expose
    var entityType: Any? = null
    @SerializedName("field_type")
    @Expose
    var fieldType: String? = null
    @SerializedName("is_deleted")
    @Expose
    var isDeleted: Boolean? = null
    @SerializedName("is_required")
    @Expose
    var isRequired: Boolean? = null
    @SerializedName("locale")
    @Expose
    var locale: Any? = null
    @SerializedName("max")
    @Expose
    var max: Any? = null
    @SerializedName("min")
    @Expose
    var min: Any? = null
    @SerializedName("sort_priority")
    @Expose
    var sortPriority: Any? = null
    @SerializedName("title")
    @Expose
    var title: String? = null
    @SerializedName("value")
    @Expose
    var value: String? = null
    var position = 0
    var viewType = 0
    var filenName: String? = ""
    /**
     * Starts at Codes.Event.NORMAL but is nullable, so callers may also store null.
     */
    var evnet: Int? = Codes.Event.NORMAL
    var selectedText: String = ""
    var uploadedLink: String = ""

    /**
     * Looks at the field at index posi of the given list, not at this instance, and returns true
     * at the first option whose isSelected is set. It returns false when no option is set or the
     * option list is empty. A null list or null options throws NullPointerException through !!,
     * and an out-of-range posi throws IndexOutOfBoundsException.
     */
    fun isAnyOptionSelected(posi: Int, listOfCheckoutCustomField: ArrayList<CheckoutField>?): Boolean {
        listOfCheckoutCustomField!![posi].checkoutFieldOptions!!.forEach {
            if (it.isSelected){
                return true
            }
        }

        return false
    }

}

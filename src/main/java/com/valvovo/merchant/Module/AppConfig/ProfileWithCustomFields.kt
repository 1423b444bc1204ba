/*
 * Read-only profile payload filled by Gson: names, phone number, description, a Location and the
 * ListingCustomField entries under expert_custom_fields.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.valvovo.merchant.Module.poduct.Location
import com.talreRix.models.AppConfig.ListingCustomField
import java.util.ArrayList

class ProfileWithCustomFields {

    @SerializedName("given_name")
    @Expose
     val givenName: String? = null

    @SerializedName("family_name")
    @Expose
     val familyName: String? = null

    @SerializedName("displayed_name")
    @Expose
     val displayedName: String? = null

    @SerializedName("phone_number")
    @Expose
     val phoneNumber: String? = null

    /**
     * Typed Any?, so the value is whatever Gson builds for the JSON found there, such as a String
     * or a map, and readers must check its type.
     */
    @SerializedName("description")
    @Expose
     val description: Any? = null

    @SerializedName("location")
    @Expose
     val location: Location? = null


    @SerializedName("expert_custom_fields")
    @Expose
     val expertCustomFields: ArrayList<ListingCustomField>? = null


}

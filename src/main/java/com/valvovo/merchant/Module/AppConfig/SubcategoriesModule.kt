/*
 * Describes one subcategory from JSON: id, name, parent id, banner image and redirection URLs, and
 * its listing custom fields; the class implements Serializable.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talreRix.models.AppConfig.ListingCustomField
import java.io.Serializable
import java.util.ArrayList

class SubcategoriesModule:Serializable {

    @SerializedName("id")
    @Expose
     var id: Int? = null

    @SerializedName("name")
    @Expose
     var name: String = ""

    /**
     * Typed Any?, so it holds whatever Gson builds for the JSON value, for instance a Double for a
     * number.
     */
    @SerializedName("parent_id")
    @Expose
     var parentId: Any? = null

    @SerializedName("banner_url")
    @Expose
    var banner_url: String = ""

    @SerializedName("banner_redirection_url")
    @Expose
    var banner_redirection_url: String = ""


    @SerializedName("listing_custom_fields")
    @Expose
     var listingCustomFields: ArrayList<ListingCustomField>? = null
}

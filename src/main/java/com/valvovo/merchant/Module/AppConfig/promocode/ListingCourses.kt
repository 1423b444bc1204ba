/*
 * Groups four Gson-parsed lists of CustomFieldOption keyed by listing_categories, listings,
 * courses and course_categories; a list stays null when its key is absent, so callers must
 * null-check before iterating.
 */
package com.valvovo.merchant.Module.AppConfig.promocode

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talreRix.models.AppConfig.CustomFieldOption

import java.io.Serializable
import java.util.ArrayList

class ListingCourses:Serializable {

    @SerializedName("listing_categories")
    @Expose
    var listingCategory: ArrayList<CustomFieldOption>? = null

    @SerializedName("listings")
    @Expose
     var listing: ArrayList<CustomFieldOption>? = null

    @SerializedName("courses")
    @Expose
     var courses: ArrayList<CustomFieldOption>? = null

    @SerializedName("course_categories")
    @Expose
    var coursesCategory: ArrayList<CustomFieldOption>? = null

}

/*
 * Holds one promo code parsed by Gson from JSON: @SerializedName ties each property to its
 * snake_case key, and @Expose marks it for Gson setups that skip unannotated fields. Being
 * Serializable lets a whole promo, with its CustomFieldOption lists, go through Java
 * serialization, which succeeds only if CustomFieldOption is Serializable too. Private setters
 * stop other Kotlin code from assigning those values, but Gson still fills them through reflective
 * field access.
 */
package com.valvovo.merchant.Module.AppConfig.promocode

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talreRix.models.AppConfig.CustomFieldOption

import java.io.Serializable
import java.util.ArrayList

class ExpertPromo : Serializable {

    @Expose
    @SerializedName("id")
    var id: Int?=null

    @Expose
    @SerializedName("promo_code")
    var promo_code: String? = null

    @Expose
    @SerializedName("description")
    var description: String? = null
        private set

    @Expose
    @SerializedName("start_datetime")
    var start_datetime: String? = null

    @Expose
    @SerializedName("end_datetime")
    var end_datetime: String? = null

    @Expose
    @SerializedName("promo_for")
    var promoFor: Int? = null
        private set

    @Expose
    @SerializedName("promo_type")
    var promo_type: Int? = null

    @Expose
    @SerializedName("promo_mode")
    var promoMode: Int? = null
        private set

    @Expose
    @SerializedName("promo_applicable_type")
    var promo_applicable_type: Int? = null

    /**
     * Nullable with a 0.0 default: a missing key keeps 0.0, while an explicit JSON null sets it to
     * null, so readers must handle both.
     */
    @Expose
    @SerializedName("promo_value")
    var promo_value: Double? = 0.0

    @Expose
    @SerializedName("max_discount_value")
    var max_discount_value: Double = 0.0

    @Expose
    @SerializedName("min_order_value")
    var min_order_value: Double = 0.0
        private set


    @Expose
    @SerializedName("max_allowed_count")
    var max_allowed_count: Int? = null

    @Expose
    @SerializedName("max_allowed_count_single_user")
    var max_allowed_count_single_user: Int? = null

    @Expose
    @SerializedName("multiple_allowed_single_user")
    var multiple_allowed_single_user: Boolean? = false


    @Expose
    @SerializedName("max_allowed_users")
    var max_allowed_users: Int? = null
        private set



    @Expose
    @SerializedName("disabled")
    var disabled: Boolean? = false



    /**
     * Each entry is a CustomFieldOption, so the JSON array must hold objects Gson can map to that
     * class rather than bare numbers.
     */
    @Expose
    @SerializedName("listings_ids")
    var listingID: ArrayList<CustomFieldOption>? = null


    @Expose
    @SerializedName("categories_ids")
    var listingCatID: ArrayList<CustomFieldOption>? = null


    @Expose
    @SerializedName("course_ids")
    var courseID: ArrayList<CustomFieldOption>? = null

    @Expose
    @SerializedName("course_category_ids")
    var courseCatID: ArrayList<CustomFieldOption>? = null



}

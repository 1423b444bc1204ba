/*
 * Gson model of one course summary, filled from JSON keys. Each count field is initialized from
 * the field above it, so at construction reviewsCount, enrolledCount and categoryId all start at
 * courseId's initial 0. Each keeps that 0 when the JSON lacks its key.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Courses : Serializable {
    @SerializedName("course_id")
    @Expose
    val courseId: Int? = 0

    @SerializedName("title")
    @Expose
    val courseTitle: String? = null

    @SerializedName("content_string")
    @Expose
    val courseContent: String? = null

    @SerializedName("cover_picture_url")
    @Expose
    val coursePicture: String? = null

    @SerializedName("published")
    @Expose
    val published: Boolean? = null

    @SerializedName("star_rating")
    @Expose
    val starRating: Double? = 0.0

    @SerializedName("reviews_count")
    @Expose
    val reviewsCount: Int? = courseId

    @SerializedName("enrolled_count")
    @Expose
    val enrolledCount: Int? = reviewsCount

    @SerializedName(value = "category_id")
    @Expose
    var categoryId: Int? = enrolledCount
}

/*
 * Gson model of a full course, holding its summary fields, lessons, intro video, pricing, counts
 * and comments. Field initializers run during construction, before Gson writes JSON values. So
 * every Int field initialized from another field starts at 0 and stays 0 when its key is absent.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.valvovo.merchant.Module.AppConfig.product.Comment
import java.io.Serializable

class CoursesDetail : Serializable {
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

    /**
     * Initialized from courseId. reviewsCount and enrolledCount copy it, and categoryId,
     * introVideoType, price, quizCount, lessonsCount and resourcesCount copy enrolledCount. Each
     * copy takes the value at construction, never a parsed one.
     */
    @SerializedName("star_rating")
    @Expose
    val starRating: Int? = courseId

    @SerializedName("reviews_count")
    @Expose
    var reviewsCount: Int? = starRating

    @SerializedName("enrolled_count")
    @Expose
    val enrolledCount: Int? = starRating

    @SerializedName(value = "category_id")
    @Expose
    var categoryId: Int? = enrolledCount

    @SerializedName("lessons")
    @Expose
    val lessons: ArrayList<Lessons>? = null

    @SerializedName(value = "intro_video_type")
    @Expose
    var introVideoType: Int? = enrolledCount

    @SerializedName(value = "intro_video_url")
    @Expose
    var introVideoUrl: String? = null

    @SerializedName(value = "intro_video_youtube_id")
    @Expose
    var introVideoYoutubeId: String? = null

    @SerializedName(value = "language")
    @Expose
    var language: String? = null

    @SerializedName(value = "parent_id")
    @Expose
    var parentId: Int? = null

    @SerializedName(value = "price")
    @Expose
    var price: Int? = enrolledCount

    @SerializedName(value = "currency_symbol")
    @Expose
    val currencySymbol: String? = null

    @SerializedName(value = "currency")
    @Expose
    var currency: String? = null

    @SerializedName(value = "quiz_count")
    @Expose
    var quizCount: Int? = enrolledCount

    /**
     * This is the only count typed Double. It starts at 0.0 instead of coming from the initializer
     * chain.
     */
    @SerializedName(value = "lessons_duration")
    @Expose
    var lessonsDuration: Double? = 0.0

    @SerializedName(value = "lessons_count")
    @Expose
    var lessonsCount: Int? = enrolledCount

    @SerializedName(value = "resources_count")
    @Expose
    var resourcesCount: Int? = enrolledCount

    @SerializedName(value = "short_description")
    @Expose
    var shortDescription: String? = null

    @SerializedName(value = "long_description")
    @Expose
    var longDescription: String? = null

    @SerializedName("certificate_included")
    @Expose
    val certificateIncluded: Boolean? = null

    @SerializedName("comments")
    @Expose
    val comments: ArrayList<Comment>? = null

    /**
     * Three distinct codes, 0, 1 and 2, declared as var in the companion object. One shared copy
     * serves every instance and can be reassigned at runtime.
     */
    companion object {
        var QUIZ: Int = 1

        var LESSON: Int = 0
        var TEXT_LESSON: Int = 2
    }
}

/*
 * Gson-mapped, Serializable lesson with a title, notes, type codes, a video source and a length.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Lessons : Serializable {
    @Expose
    @SerializedName("lesson_id")
    val lessonId = 0

    var lessonNo = 0

    @Expose
    @SerializedName("title")
    val title: String? = null

    @Expose
    @SerializedName("notes")
    val notes: String? = null

    @Expose
    @SerializedName("lesson_type")
    val lessonType: Int? = null

    @Expose
    @SerializedName("video_type")
    val videoType: Int? = null

    @Expose
    @SerializedName("video_youtube_id")
    val videoYoutubeId: String? = null

    @Expose
    @SerializedName("length")
    val length: String? = null

    @Expose
    @SerializedName("video_url")
    val videoUrl: String? = null

}

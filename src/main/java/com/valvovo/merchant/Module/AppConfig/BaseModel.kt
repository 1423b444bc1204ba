/*
 * Wraps a server response. Shared status, message and flag fields sit beside an untyped data
 * payload, which callers convert into a concrete model on demand.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BaseModel : Serializable {
    @Expose
    @SerializedName("data")
    var data: Any? = null

    @Expose
    @SerializedName("message")
    var message: String = ""

    @Expose
    @SerializedName("enable")
    var enable: Boolean? = null

    @Expose
    @SerializedName("unmark_allowed")
    var unmarkAllowed: Boolean = false
    @Expose
    @SerializedName("calendar_email")
    var calendarEmail: String = ""
    @Expose
    @SerializedName("calendar_link")
    var calendarLink: String? = null

    @Expose
    @SerializedName("upload_url")
    var uploadVideoUrl: String = ""

    @Expose
    @SerializedName("url")
    var url: String = ""

    @Expose
    @SerializedName("status")
    var status: Int = 0

    @Expose
    @SerializedName("review_count")
    var reviewCount: Int = 0

    @Expose
    @SerializedName("list_avg_rating")
    var listAvgRating = 0.0

    /**
     * Gson reads an Any field as plain maps, lists, strings and doubles. The payload is therefore
     * written back to JSON and parsed again into classRef. When data is null, the result is null.
     */
    fun <T> toResponseModel(classRef: Class<T>): T {
        val jsonStr = Gson().toJson(data)
        return Gson().fromJson(jsonStr, classRef)
    }
}

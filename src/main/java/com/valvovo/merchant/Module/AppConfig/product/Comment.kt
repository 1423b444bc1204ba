/*
 * Gson model shared by reviews and comments; the timestamps default to empty strings and the
 * author object is nullable.
 */
package com.valvovo.merchant.Module.AppConfig.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.valvovo.merchant.Module.poduct.Person
import java.io.Serializable

/**
 * A review of a listing or course, or a comment on a post, with the person who wrote it.
 */
class Comment : Serializable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("content")
    @Expose
    var content: String? = null

    @SerializedName("type")
    @Expose
    var type: Int? = null

    /**
     * A missing star_count reads as 0f, so an entry with no rating looks the same as a zero
     * rating.
     */
    @SerializedName("star_count")
    @Expose
    var starCount: Float = 0f

    @SerializedName("created_at")
    @Expose
    var createdAt: String = ""

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String = ""

    @SerializedName("person")
    @Expose
    var person: Person? = null
}

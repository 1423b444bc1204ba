/*
 * Holds one listing media entry mapped by Gson, with an image URL and file name, a video URL and
 * thumbnail URL, and a nullable id and position.
 */
package com.valvovo.merchant.Module.AppConfig.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ListingImage : Serializable {
    /**
     * When the JSON omits them, id and position stay null, while the string fields keep their
     * empty defaults.
     */
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("position")
    @Expose
    var position: Int? = null

    @SerializedName("get_image_url")
    @Expose
    var getImageUrl: String = ""

    @SerializedName("image_file_name")
    @Expose
    var fileName: String = ""

    @SerializedName("video_url")
    @Expose
    var videoUrl: String = ""

    @SerializedName("thumbnail_url")
    @Expose
    var videoThumbnailUrl: String = ""
}

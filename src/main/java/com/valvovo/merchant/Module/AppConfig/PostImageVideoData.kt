/*
 * Holds a video URL and its thumbnail URL from JSON, plus an unannotated type that starts at 1.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PostImageVideoData:Serializable {


    @SerializedName("thumbnail_url")
    @Expose
    var videoThumbnail: String = ""


    @SerializedName("video_url")
    @Expose
    var url: String = ""


    var type: Int = 1

}

/*
 * Gson fills these nullable fields. document_type and muid match their JSON keys by name, the rest
 * are mapped through SerializedName, and any missing key leaves its field null.
 */
package com.eltabex.model.attachmentData

import com.google.gson.annotations.SerializedName

/**
 * A file shared in a channel; imageUrl is set for images and thumbnailUrl for images and videos.
 */
class AttachmentDataList {
    var document_type: String? = null
    var muid: String? = null

    @SerializedName("file_name")
    var fileName: String? = null

    var url: String? = null

    @SerializedName("image_url")
    var imageUrl: String? = null

    @SerializedName("thumbnail_url")
    var thumbnailUrl: String? = null
}

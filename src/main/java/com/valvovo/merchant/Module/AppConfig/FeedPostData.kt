/*
 * Gson model of one feed post, holding the author, text, like and comment counts, the linked
 * listing and attached media. Media arrives as a list of video objects and a separate list of
 * plain image URLs. allvideoImage merges both into one list.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class FeedPostData : Serializable {
    @SerializedName("feed_id")
    @Expose
    var feedId: Int = 0

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("author_name")
    @Expose
    var authorName: String = ""

    @SerializedName("first_two_likers")
    @Expose
    var firstTwoLikers: ArrayList<String> = ArrayList()

    @SerializedName("author_image")
    @Expose
    var authorImage: String = ""

    @SerializedName("shared_on_fb")
    @Expose
    var sharedOnFb: Boolean? = null

    @SerializedName("liked_by_current_user")
    @Expose
    var likedByCurrentUser: Boolean? = null

    @SerializedName("likes")
    @Expose
    var likes: Int? = null

    @SerializedName("comments_count")
    @Expose
    var comments: Int? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("listing_title")
    @Expose
    var listingTitle: String? = null

    @SerializedName("listing_image")
    @Expose
    var listingImage: String? = null

    @SerializedName("image_urls")
    @Expose
    var imageUrls: ArrayList<String> = ArrayList()

    @SerializedName("video_urls")
    @Expose
    var videoDataList: ArrayList<PostImageVideoData> = ArrayList()

    /**
     * Builds a fresh list on each read, with the video entries first in their order, then one new
     * entry per image URL with type 0. Example: 2 videos and 3 images give 5 entries, with the
     * images at positions 2 to 4. The video entries are the same objects held in videoDataList, so
     * editing them changes the post.
     */
    val allvideoImage: java.util.ArrayList<PostImageVideoData>
        get() {
            val listData = java.util.ArrayList<PostImageVideoData>()
            listData.addAll(videoDataList)

            for (i in imageUrls.indices) {
                val data = PostImageVideoData()
                data.type = 0
                data.url = imageUrls[i]
                listData.add(data)
            }

            return listData
        }
}

/*
 * Identifies a person by id, with given and displayed names and an image URL, each null when its
 * JSON key is missing.
 */
package com.valvovo.merchant.Module.poduct

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Person : Serializable {

    @SerializedName("given_name")
    @Expose
    val givenName: String? = null

    @SerializedName("displayed_name")
    @Expose
    val displayedName: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("image_url")
    @Expose
    val imageUrl: String? = null

}

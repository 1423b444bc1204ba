package com.eltabex.model

import java.io.Serializable

/**
 * An image handed to the image viewer.
 */
data class Image(
    val url: String?,
    val thumbnailUrl: String?,
    val muid: String?,
    val senderName: String,
    val date: String
) : Serializable

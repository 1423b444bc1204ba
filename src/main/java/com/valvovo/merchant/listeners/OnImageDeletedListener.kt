package com.valvovo.merchant.listeners

import com.valvovo.merchant.Module.AppConfig.ImageListItem

import java.util.ArrayList

/**
 * Receives the image list as it stands after a deletion, not the removed item.
 */
interface OnImageDeletedListener {
    fun onImageDeleted(listOfImages: ArrayList<ImageListItem>)
}

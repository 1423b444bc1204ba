/*
 * Implementers can replace their whole list with the one passed, since that list already reflects
 * the deletion.
 */
package com.valvovo.merchant.listeners;

import com.valvovo.merchant.Module.AppConfig.ImageListItem;

import java.util.ArrayList;

/**
 * Receives the image list as it stands after a deletion, not the removed item.
 */
public interface OnImageDeletedListener {
    void onImageDeleted(ArrayList<ImageListItem> listOfImages);
}

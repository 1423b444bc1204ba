/*
 * Single-method callback passing nullable productID and favorite Int values to the implementer.
 */
package com.valvovo.merchant.listeners

interface onFavouriteitemselected{
    fun markfavourite(productID:Int?,favorite:Int?);
}

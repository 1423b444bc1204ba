/*
 * Generic callback that returns a position, a list of T and a list of CustomFieldOption values in
 * one call.
 */
package com.valvovo.merchant.listeners

import com.talreRix.models.AppConfig.CustomFieldOption

import java.util.ArrayList

interface OnReturnAllItems<T> {
    fun onReturnItem(itemPosition: Int, arrayListCategory: ArrayList<T>, customFieldOptions: ArrayList<CustomFieldOption>)

}

package com.talreRix.listeners

import com.valvovo.merchant.Module.AppConfig.ListingUnit

import java.util.ArrayList

/**
 * Reports a toggle of one item along with the whole list and its state.
 */
interface OnItemCheckedListener {
    fun onItemChecked(
        listingUnit: ArrayList<ListingUnit>?,
        checkedItemPosition: Int,
        checkedItemText: String?,
        isChecked: Boolean
    )

    fun onCancel(listItems: ArrayList<ListingUnit>?)
}

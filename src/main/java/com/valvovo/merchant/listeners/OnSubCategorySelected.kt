package com.valvovo.merchant.listeners

import com.valvovo.merchant.Module.AppConfig.ListingShape

import java.util.ArrayList

/**
 * Reports the chosen sub category name, its list and the chosen index.
 */
interface OnSubCategorySelected {
    fun onSubCategorySelected(
        subCategoryName: String,
        arrayListSubCategory: ArrayList<ListingShape>,
        position: Int
    )
}

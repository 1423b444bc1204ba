package com.valvovo.merchant.listeners

import java.util.ArrayList

/**
 * Reports the selected label together with its source list and index into that list.
 */
interface OnListItemSelectedListeners {
    fun onListItemSelected(item: String, arrayListCategory: ArrayList<Any>, postion: Int)
}

/*
 * Single-method callback passing two nullable string lists, one of names and one of ids.
 */
package com.valvovo.merchant.listeners

import java.util.ArrayList

interface OnListMultipleItemSelectedListeners {
    fun onListItemSelected(selectedName: ArrayList<String>?, selectedIds: ArrayList<String>?)
}

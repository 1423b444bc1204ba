/*
 * Declares a callback that receives a list of strings named blockedList.
 */
package com.talreRix.listeners

import java.util.ArrayList

interface OnBlockedDateRemoved {
    fun onBlockedDateRemoved(blockedList: ArrayList<String>)

}

/*
 * Declares one callback, onStartTimeSelected, which takes no arguments and returns nothing.
 */
package com.talreRix.listeners

interface CalenderListenerCheckoutTimeSlot {
    fun onStartTimeSelected()

}

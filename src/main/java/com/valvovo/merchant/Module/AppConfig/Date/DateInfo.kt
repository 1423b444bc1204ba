/*
 * Mutable holder pairing an optional DateItem with selection, range, blocked and selectable flags;
 * only isSelectable starts true.
 */
package com.valvovo.merchant.Module.AppConfig.Date

class DateInfo {
    var dateItem: DateItem? = null
    var isExtra: Boolean = false
    var isNightCase: Boolean = false
    var isFromSelected: Boolean = false
    var isToSelected: Boolean = false
    var isSlotBookingDateSelected: Boolean = false
    var isBetween: Boolean = false
    var isBlocked: Boolean=false
    var isSelectable: Boolean=true


}

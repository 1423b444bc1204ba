/*
 * Carries a chosen date with start and end times, all as strings.
 */
package com.valvovo.merchant.Module.AppConfig.localModels

class SlotBackData {
    var selectedDate: String = ""
    var startTime: String = ""
    var endTime: String = ""
}

/*
 * Built in code, not read from JSON, and its fields start empty or zero.
 */
package com.valvovo.merchant.Module.AppConfig.localModels

/**
 * One hour slot of a day: its date and time text, its hour, and the hour the range ends at.
 */
class Slots {
    var date: String = ""
    var hour: Int = 0
    var endHour: Int = 0
}

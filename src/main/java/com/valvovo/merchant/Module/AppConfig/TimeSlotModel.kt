/*
 * One time slot with a start time, end time and available flag from JSON, plus position, label,
 * selection and disable state held outside the payload.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TimeSlotModel : Serializable {
    var postion: Int = -1
    var timeSlot: String = "1:00PM-2:00Pm"
    var isSelected: Boolean = false
    internal var isDisable: Boolean = false

    @SerializedName("available")
    @Expose
    var available: Boolean = false

    @SerializedName("start_time")
    @Expose
    var startTime: String? = ""

    @SerializedName("end_time")
    @Expose
    var endTime: String? = ""

    /**
     * Two slots are equal when their start and end times match, whatever their position, label,
     * selection or availability.
     */
    override fun equals(other: Any?): Boolean {

        val otherObj = other as TimeSlotModel
        return otherObj.startTime.equals(startTime) &&  otherObj.endTime.equals(endTime)
    }
}

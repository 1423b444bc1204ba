/*
 * Working-hours payload: the expert's time zone, a slot interval string, a buffer time and, for
 * each week_day, a list of from and till time ranges.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class WorkingHoursResponse {


    @SerializedName("expert_timezone")
    @Expose
    val expertTimezone: TimeZoneModule? = null

    @SerializedName("slot_interval")
    @Expose
    var slotInterval: String? = null

    @SerializedName("slots")
    @Expose
    val slots: ArrayList<WorkingHours>? = null

    /**
     * The 10 stands only when buffer_time is absent; an explicit JSON null replaces it.
     */
    @SerializedName("buffer_time")
    @Expose
    var bufferTime: Int? = 10


    class WorkingHours {
        @SerializedName("week_day")
        @Expose
        var week_day: Int? = null

        @SerializedName("time_slots")
        @Expose
        var timeSlotsList: ArrayList<TimeSLot>? = ArrayList()
    }

    class TimeSLot {
        @SerializedName("from")
        @Expose
        var from: String? = ""

        @SerializedName("till")
        @Expose
        var till: String? = ""

        /**
         * fromInt and tillInt stay at -1 when their keys are absent from the JSON.
         */
        @SerializedName("fromInt")
        @Expose
        var fromInt: Int? = -1

        @SerializedName("tillInt")
        @Expose
        var tillInt: Int? = -1


        var time: String = ""
        var isSelected:Boolean=false
    }


}

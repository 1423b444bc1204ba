/*
 * Describes a booked slot parsed by Gson. Its time fields can be set only from inside the class,
 * so JSON parsing fills them and other code reads them through derived date and hour views.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.valvovo.merchant.Utility.DateUtils
import java.io.Serializable

class Booking : Serializable {
    @Expose
    @SerializedName("id")
    var id: Int? = null
    @Expose
    @SerializedName("end_time_hour")
    var endTimeHour: Int? = null
        private set
    @Expose
    @SerializedName("end_time")
    var endTime: String? = null
        private set
    @Expose
    @SerializedName("start_time")
    var startTime: String? = null
        private set
    @Expose
    @SerializedName("start_time_hour")
    var startTimeHour: Int? = null
        private set

    @Expose
    @SerializedName("per_hour")
    var perHour: Boolean? = null
        private set
    @Expose
    @SerializedName("start_on")
    var startOn: String? = ""
    @Expose
    @SerializedName("end_on")
    var endOn: String? = ""


    /**
     * Cuts the timestamp down to its date part. Throws NullPointerException when startTime is
     * null, and the end-date and hour getters below behave the same for their own fields.
     */
    val onlyDateStarttime: String
        get() = DateUtils.getFormattedDate(startTime!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd")


    val onlyDateEndtime: String
        get() = DateUtils.getFormattedDate(endTime!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd")


    val startHour: Int
        get() = startTimeHour!!


    val endHour: Int
        get() = endTimeHour!!
}

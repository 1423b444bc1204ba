/*
 * Holds bookable slots, dates and the author's time zone from JSON; enableSlot derives the subset
 * of slots whose enabled flag is set.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class SchduleConsultionData {
    @SerializedName("slots")
    @Expose
    var slotsList:ArrayList<CustomPriceSlot> = ArrayList()

    @SerializedName("dates")
    @Expose
    var dateList:ArrayList<String> = ArrayList()

    @SerializedName("author_timezone")
    @Expose
    var authorTimeZone: TimeZoneModule?=null

    /**
     * Builds a new list on each read and keeps slotsList order; when no slot is enabled it returns
     * an empty list.
     */
    val enableSlot: ArrayList<CustomPriceSlot> get() {
        val list=ArrayList<CustomPriceSlot>()
        val size = slotsList.size
        for (i in 0 until size){
            if (slotsList[i].enabled){
                list.add(slotsList[i])
            }
        }

        return list

    }
}

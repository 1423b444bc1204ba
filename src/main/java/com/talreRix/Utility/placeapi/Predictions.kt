/*
 * Gson fills these fields from the JSON keys named in @SerializedName; with a Gson that excludes
 * fields lacking @Expose, only these are read. Absent keys leave them null.
 */
package com.talreRix.Utility.placeapi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One place of a Places autocomplete answer.
 */
class Predictions {
    @SerializedName("place_id")
    @Expose
    var placeId: String? = null

    @SerializedName("structured_formatting")
    @Expose
    var structuredFormatting: StructuredFormatting? = null

    class StructuredFormatting {
        @SerializedName("main_text")
        @Expose
        var mainText: String? = null

        @SerializedName("secondary_text")
        @Expose
        var secondaryText: String? = null
    }
}

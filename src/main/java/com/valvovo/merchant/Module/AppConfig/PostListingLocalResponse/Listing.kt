/*
 * Gson model of a listing, made of plain string fields, nested location and unit objects, and
 * blocked dates held as an org.json JSONArray. JsonArrayAdapter handles that one field by
 * converting between the JSONArray's text and Gson's tree model, in both directions.
 */
package com.valvovo.merchant.Module.AppConfig.PostListingLocalResponse

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.annotations.Expose
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import org.json.JSONArray

class Listing {

    @Expose
    @SerializedName("title")
    var title = ""

    @Expose
    @SerializedName("specialization")
    var specialization = ""

    @Expose
    @SerializedName("price")
    var price = ""

    @Expose
    @SerializedName("description")
    var description = ""

    @Expose
    @SerializedName("origin")
    var origin = ""

    @Expose
    @SerializedName("category_id")
    var categoryId = ""

    @Expose
    @SerializedName("listing_shape_id")
    var listingShapeId = ""

    @Expose
    @SerializedName("origin_loc_attributes")
    var originLocAttributes: OriginLocAttributes? = null

    @Expose
    @SerializedName("unit")
    var unit: Unit? = null


    /**
     * Goes through JsonArrayAdapter, so a JSON null and a Kotlin null map to each other.
     */
    @Expose
    @SerializedName("blocked_dates")
    @JsonAdapter(JsonArrayAdapter::class)
    var blockedDates: JSONArray? = null



}

private class JsonArrayAdapter : TypeAdapter<JSONArray>() {
    override fun write(out: JsonWriter, value: JSONArray?) {
        if (value == null) {
            out.nullValue()
            return
        }
        // Reparsing the array's text into a Gson tree writes it as a real JSON array, not as a
        // quoted string.
        Gson().toJson(JsonParser().parse(value.toString()), out)
    }

    override fun read(reader: JsonReader): JSONArray? {
        // Reads the next element whole; the JSONArray constructor throws if that element is an
        // object or primitive rather than an array.
        val element = JsonParser().parse(reader)
        return if (element.isJsonNull) null else JSONArray(element.toString())
    }
}

/*
 * Models a place details reply: Response wraps one Result, whose Geometry holds a typed Location
 * of latitude and longitude, and every class is marked Serializable.
 */
package com.valvovo.merchant.Utility.placeapi

import com.google.gson.JsonObject
import java.io.Serializable

object CustomPlacemodel : Serializable {

    data class Response(
            val result: Result,
            val status: String
    ) : Serializable

    data class Result(
            val address_components: List<AddressComponent>,
            val adr_address: String,
            val formatted_address: String,
            val geometry: Geometry,
            val icon: String,
            val id: String,
            val name: String,
            val place_id: String
    ) : Serializable

    data class AddressComponent(
            val long_name: String,
            val short_name: String,
            val types: List<String>
    ) : Serializable

    /**
     * The viewport is kept as a raw JsonObject, not a typed class like location.
     */
    data class Geometry(
            val location: Location,
            val viewport: JsonObject
    ) : Serializable

    /**
     * lat and lng are var, so they can change after parsing.
     */
    data class Location(
            var lat: Double,
            var lng: Double
    ) : Serializable

}

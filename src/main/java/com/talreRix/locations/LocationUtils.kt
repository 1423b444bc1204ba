/*
 * Keeps the device's current location, a searched location and their address strings in Prefs, and
 * mirrors the coordinates in companion fields. Coordinates are written as raw IEEE-754 long bits
 * and read back with longBitsToDouble, so each double survives a long-typed store exactly. The
 * location getters read Prefs rather than the fields. They treat both longs being 0 as unset and
 * then fall back to getLastLocation. Smaller helpers check LocationManager providers, read the
 * pre-Marshmallow mock-location setting and convert a LatLng to a Location.
 */
package com.talreRix.locations

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.provider.Settings

import com.google.android.gms.maps.model.LatLng
import com.valvovo.merchant.Utility.Prefs
import com.valvovo.merchant.Utility.placeapi.CustomPlacemodel
import com.valvovo.merchant.Utility.placeapi.LatLngModel

class LocationUtils {

    companion object {
        var northVpLatiTude = 0.0
        var northVpLongiTude = 0.0

        var southVpLatiTude = 0.0
        var southVpLongiTude = 0.0

        /**
         * Holds an in-memory copy of the saved current latitude; in this class only the
         * saveCurrentLocation overloads set it, and no getter here reads it.
         */
        var LATITUDE = 0.0

        var LONGITUDE = 0.0

        /**
         * Mirrors the searched point as set by saveSerachedLocation; getSearchedLocation ignores
         * these fields and reads Prefs instead.
         */
        var searChedLatiTude = 0.0
        var searChedLongiTude = 0.0


        fun saveCurrentLocation(context: Context, location: Location?) {
            // A null location returns early and leaves both the fields and the stored values
            // unchanged.
            if (location == null) {
                return
            } else {
                LATITUDE = location.latitude
                LONGITUDE = location.longitude

                // Storing the raw bits keeps the exact double. For example, 0.0 is stored as 0L,
                // which is why the getters read 0L as nothing saved.
                Prefs.with(context).save("latitude", java.lang.Double.doubleToRawLongBits(LATITUDE)
                )
                Prefs.with(context).save("longitude", java.lang.Double.doubleToRawLongBits(LONGITUDE)
                )
            }
        }

        fun saveCurrentLocation(context: Context, location: LatLngModel) {

            LATITUDE = location.lat.toDouble()
            LONGITUDE = location.lng.toDouble()



            Prefs.with(context).save("latitude", java.lang.Double.doubleToRawLongBits(LATITUDE)
            )
            Prefs.with(context).save("longitude", java.lang.Double.doubleToRawLongBits(LONGITUDE)
            )
        }


        fun saveSerachedLocation(context: Context, location: CustomPlacemodel.Location) {

            searChedLatiTude = location.lat
            searChedLongiTude = location.lng

            // Uses separate searched_ keys, so the stored current location stays untouched.
            Prefs.with(context).save("searched_latitude", java.lang.Double.doubleToRawLongBits(searChedLatiTude))
            Prefs.with(context).save("searched_longitude", java.lang.Double.doubleToRawLongBits(searChedLongiTude)
            )
        }

        fun getSearchedLocation(context: Context):Location{

            val lat = Prefs.with(context).getLong("searched_latitude", 0)
            val lng = Prefs.with(context).getLong("searched_longitude", 0)

            // Both longs being 0 means either nothing was saved (0 is the default) or the saved
            // point was exactly 0.0, 0.0. In both cases the stored current location is returned
            // instead, under provider LAST_LOCATION.
            if (lat == 0L && lng == 0L) {
               return getLastLocation(context)
            }

            return Location("FILTER_LOCATION").apply {
                latitude = java.lang.Double.longBitsToDouble(lat)
                longitude = java.lang.Double.longBitsToDouble(lng)
            }
        }



        fun getCurrentLocation(context: Context):Location{

            val lat = Prefs.with(context).getLong("latitude", 0)
            val lng = Prefs.with(context).getLong("longitude", 0)

            // getLastLocation reads these same two keys, so this fallback still yields 0.0, 0.0,
            // only under provider LAST_LOCATION instead of FILTER_LOCATION.
            if (lat == 0L && lng == 0L) {
               return getLastLocation(context)
            }

            return Location("FILTER_LOCATION").apply {
                latitude = java.lang.Double.longBitsToDouble(lat)
                longitude = java.lang.Double.longBitsToDouble(lng)
            }


        }

        fun saveCurrentAddress(context: Context, filterAddress: String) {
            Prefs.with(context).save("user_address", filterAddress)
        }

        fun saveSaerchedAddress(context: Context, filterAddress: String) {
            Prefs.with(context).save("searched_address", filterAddress)
        }

        fun getCurrentAddress(context: Context):String{

            // Passes an empty string as the default for when no address has been saved.
            return Prefs.with(context).getString("user_address","")
        }

        fun getSearchedAddress(context: Context):String{

            return Prefs.with(context).getString("searched_address","")
        }


        fun isMockLocationsEnabled(context: Context): Boolean {
            //returns true if mock location enabled, false if not enabled.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) !Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ALLOW_MOCK_LOCATION
            )
                .equals("0") else {
                false
            }
        }


        private fun isProviderEnabled(context: Context, provider: String): Boolean {
            var enabled = false
            val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Any exception from the provider query is swallowed, so the result stays false.
            try {
                enabled = lm.isProviderEnabled(provider)
            } catch (ex: Exception) {
            }

            return enabled
        }

        fun isGPSEnabled(context: Context): Boolean {
            return isProviderEnabled(context, LocationManager.GPS_PROVIDER)
        }

        fun isNetworkEnabled(context: Context): Boolean {
            return isProviderEnabled(context, LocationManager.NETWORK_PROVIDER)
        }

        fun getLastLocation(context: Context): Location {

            // Unlike the getters above, this has no zero check, so an unsaved location comes back
            // as 0.0, 0.0.
            val lat = Prefs.with(context).getLong("latitude", 0)
            val lng = Prefs.with(context).getLong("longitude", 0)


            return Location("LAST_LOCATION").apply {
                latitude = java.lang.Double.longBitsToDouble(lat)
                longitude = java.lang.Double.longBitsToDouble(lng)
            }

        }

        /**
         * Builds a Location labelled with provider "Location"; the nullable LatLng overload below
         * uses it.
         */
        private fun toLocation(latitude: Double, longitude: Double): Location {
            val location = Location("Location")
            location.latitude = latitude
            location.longitude = longitude
            return location
        }

        fun toLocation(locationLatLng: LatLng?): Location? {
            // A null LatLng yields null rather than a Location at 0, 0.
            return if (locationLatLng == null) {
                null
            } else {
                toLocation(locationLatLng.latitude, locationLatLng.longitude)
            }
        }
    }
}

package com.valvovo.merchant.Utility

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.provider.Settings

import com.google.android.gms.maps.model.LatLng
import com.valvovo.merchant.Utility.placeapi.CustomPlacemodel
import com.valvovo.merchant.Utility.placeapi.LatLngModel

class LocationUtils {
    /**
     * Process-wide cache of the last current and searched coordinates. These fields reset to 0.0
     * on process restart, while the prefs copies persist.
     */
    companion object {
        var searChedLatiTude = 0.0
        var LATITUDE = 0.0
        var LONGITUDE = 0.0
        var northVpLatiTude = 0.0
        var northVpLongiTude = 0.0
        var southVpLatiTude = 0.0
        var southVpLongiTude = 0.0
        var searChedLongiTude = 0.0
        fun saveCurrentLocation(context: Context, location: Location?) {
            // A null location leaves both the cache and the prefs unchanged.
            if (location == null) return
            LATITUDE = location.latitude
            LONGITUDE = location.longitude
            // Doubles are stored as their raw bits in a long, so the value round-trips exactly
            // through getLong and longBitsToDouble.
            Prefs.with(context).save("latitude", LATITUDE.toRawBits())
            Prefs.with(context).save("longitude", LONGITUDE.toRawBits())
        }

        fun saveCurrentLocation(context: Context, location: LatLngModel) {
            LATITUDE = location.lat.toDouble()
            LONGITUDE = location.lng.toDouble()
            Prefs.with(context).save("latitude", LATITUDE.toRawBits())
            Prefs.with(context).save("longitude", LONGITUDE.toRawBits())
        }

        fun saveSerachedLocation(context: Context, location: CustomPlacemodel.Location) {
            searChedLatiTude = location.lat
            searChedLongiTude = location.lng
            Prefs.with(context)
                .save("searched_latitude", searChedLatiTude.toRawBits())
            Prefs.with(context)
                .save("searched_longitude", searChedLongiTude.toRawBits())
        }


        fun getSearchedLocation(context: Context): Location {
            val LATITUDEL = Prefs.with(context)
                .getLong("searched_latitude", 0L)
            val LONGITUDEL = Prefs.with(context)
                .getLong("searched_longitude", 0L)
            // Both bits being 0L means nothing was saved, and it falls back to the current
            // location. A real 0.0, 0.0 stores as 0L too, so it cannot be told apart from unset.
            return if (LATITUDEL == 0L && LONGITUDEL == 0L) getLastLocation(context) else {
                val lati = java.lang.Double.longBitsToDouble(LATITUDEL)
                val longi = java.lang.Double.longBitsToDouble(LONGITUDEL)
                val location = Location("FILTER_LOCATION")
                location.latitude = lati
                location.longitude = longi
                location
            }
        }

        fun getCurrentLocation(context: Context): Location {
            val LATITUDEL =
                Prefs.with(context).getLong("latitude", 0L)
            val LONGITUDEL =
                Prefs.with(context).getLong("longitude", 0L)
            // With nothing saved, getLastLocation reads the same keys and returns 0.0, 0.0.
            return if (LATITUDEL == 0L && LONGITUDEL == 0L) getLastLocation(context) else {
                val lati = java.lang.Double.longBitsToDouble(LATITUDEL)
                val longi = java.lang.Double.longBitsToDouble(LONGITUDEL)
                val location = Location("FILTER_LOCATION")
                location.latitude = lati
                location.longitude = longi
                location
            }
        }

        fun saveCurrentAddress(context: Context, filterAddress: String) {
            Prefs.with(context).save("user_address", filterAddress)
        }

        fun saveSaerchedAddress(context: Context, filterAddress: String) {
            Prefs.with(context).save("searched_address", filterAddress)
        }

        fun getCurrentAddress(context: Context): String {
            // Returns an empty string when no address has been saved.
            return Prefs.with(context).getString("user_address", "")
        }


        fun getSearchedAddress(context: Context): String {
            return Prefs.with(context).getString("searched_address", "")
        }


        /**
         * Method for checking whether is mock locations enabled
         *
         * @param context Content object
         * @return True if mock locations are enabled else false
         */
        fun isMockLocationsEnabled(context: Context): Boolean {
            // Mock location setting is not checked on Android API level 23 and above
            return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ALLOW_MOCK_LOCATION
            ) != "0")
        }

        /**
         * Method for checking whether a particular provider of location is enabled?
         *
         * @param context The content context
         * @param name    The name of the location provider
         * @return True, if it is enabled else false
         */
        private fun isProviderEnabled(context: Context, name: String): Boolean {
            val locationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Any exception from the provider query counts as disabled.
            return try {
                locationManager.isProviderEnabled(name)
            } catch (ex: Exception) {
                false
            }
        }

        /**
         * Method for checking whether a GPS is enabled?
         *
         * @param context The content context
         * @return True, if it is enabled else false
         */
        fun isGPSEnabled(context: Context): Boolean {
            return isProviderEnabled(context, LocationManager.GPS_PROVIDER)
        }

        /**
         * Method for checking whether a Network is enabled?
         *
         * @param context The content context
         * @return True, if it is enabled else false
         */
        fun isNetworkEnabled(context: Context): Boolean {
            return isProviderEnabled(context, LocationManager.NETWORK_PROVIDER)
        }

        /**
         * Method to read the last saved current location as a [Location] object
         *
         * @return The corresponding Location object
         */

        fun getLastLocation(context: Context): Location {
            val LATITUDEL =
                Prefs.with(context).getLong("latitude", 0L)
            val LONGITUDEL =
                Prefs.with(context).getLong("longitude", 0L)
            val lati = java.lang.Double.longBitsToDouble(LATITUDEL)
            val longi = java.lang.Double.longBitsToDouble(LONGITUDEL)
            val location = Location("LAST_LOCATION")
            location.latitude = lati
            location.longitude = longi
            return location
        }

        /**
         * Method to convert a latitude, longitude pair to [Location] object
         *
         * @param latitude  The latitude of the location
         * @param longitude The longitude of the location
         * @return The corresponding Location object
         */
        private fun toLocation(latitude: Double, longitude: Double): Location {
            val location = Location("Location")
            location.latitude = latitude
            location.longitude = longitude
            return location
        }

        /**
         * Method to convert a [LatLng] object to it's corresponding [Location]
         *
         * @param locationLatLng A [LatLng] object to be converted
         * @return The corresponding [Location] object
         */
        fun toLocation(locationLatLng: LatLng?): Location? {
            return if (locationLatLng == null) {
                null
            } else {
                toLocation(locationLatLng.latitude, locationLatLng.longitude)
            }
        }
    }
}

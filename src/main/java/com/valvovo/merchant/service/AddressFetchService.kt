/*
 * Runs as an IntentService that finds the device's current location, reverse-geocodes it and saves
 * both. onHandleIntent checks location permissions, then starts a LocationFetcher bound to the
 * AppManager activity; a callback either hands the coordinates to getAddress or stops the service
 * when a coordinate is zero. getAddress stores the coordinates in fields, tears down the fetcher
 * and starts SetAddress, which reads those fields on a background thread and saves the result on
 * the main thread. Denied permissions, exceptions, zero coordinates and a finished lookup each end
 * in stopService.
 */
package com.valvovo.merchant.service

import android.Manifest
import android.app.IntentService
import android.content.Intent
import android.location.Location
import android.os.AsyncTask
import android.util.Log
import android.widget.Toast

import com.google.android.gms.maps.model.LatLng
import com.valvovo.merchant.Utility.LocationUtils
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.AppManager
import com.valvovo.merchant.appdata.Constants
import com.valvovo.merchant.listeners.OnLocationChangedListener
import com.valvovo.merchant.locations.LocationFetcher
import com.valvovo.merchant.mapfiles.MapUtils

class AddressFetchService : IntentService(AddressFetchService::class.java.simpleName), Constants {

    private var locationFetcher: LocationFetcher? = null
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private val TAG = AddressFetchService::class.java.name

    /**
     * Requires both coarse and fine location; the AppManager activity must be non-null or !!
     * throws, which onHandleIntent catches and answers with stopService.
     */
    private fun checkLocationPermissions(): Boolean {
        val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
        return AppManager.getInstance().isPermissionGranted(AppManager.getInstance().activity!!, permissions)
    }

    override fun onHandleIntent(intent: Intent?) {
        try {
            Log.e(TAG, "Service Started")
            if (!checkLocationPermissions()) {
                Toast.makeText(this, "Permission Deny !!, we cant find your location.", Toast.LENGTH_SHORT).show()
                stopService()
                return
            }

            // update interval in milliseconds and location priority
            destroyLocationFetcher()
            locationFetcher = LocationFetcher(AppManager.getInstance().activity!!, object : OnLocationChangedListener {
                override
                fun onLocationChanged(location: Location, priority: Int) {
                    // A latitude or longitude of exactly 0.0 is treated as no fix and ends the
                    // service instead of looking up an address.
                    if (location.latitude != 0.0 && location.longitude != 0.0) {
                        Log.e(TAG, "Location Fetched :: ${location.latitude},${location.longitude}")
                        getAddress(location.latitude, location.longitude)
                    } else {
                        Log.e(TAG, "Location Fetched  STOP:: ${location.latitude},${location.longitude}")
                        stopService()
                    }
                }
            }, 1000L, 2)
        } catch (e: Exception) {
            e.printStackTrace()
            stopService()
        }
    }

    private fun stopService() {
        Log.e(TAG, "Service Stopped")
        destroyLocationFetcher()
        stopSelf()
    }

    private fun getAddress(latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude
        // The coordinates must be set before SetAddress runs, because its background step reads
        // these fields rather than taking arguments.
        destroyLocationFetcher()
        SetAddress().execute()
    }

    private fun destroyLocationFetcher() {
        if (this.locationFetcher != null) {
            this.locationFetcher!!.destroy()
        }
    }

    private inner class SetAddress : AsyncTask<String, Void, String>() {
        override fun doInBackground(vararg strings: String): String {
            return MapUtils.getGAPIAddress(AppManager.getInstance().activity!!, LatLng(latitude, longitude))
        }

        override fun onPostExecute(s: String) {
            // Only a non-empty address is saved, together with the coordinates it came from; the
            // service stops either way.
            if (!Utils.isEmpty(s)) {
                Log.e(TAG, "Address Fetched ::" + s)
                LocationUtils.saveCurrentLocation(AppManager.getInstance().activity!!,
                        LocationUtils.toLocation(LatLng(latitude, longitude)))
                LocationUtils.saveCurrentAddress(AppManager.getInstance().activity!!,
                        s)
            }
            stopService()
        }
    }


}

/*
 * Obtains a device location through the Play services fused location API and reports it, with the
 * requested priority, to an OnLocationChangedListener. Both constructors call connect, which tears
 * down any earlier client, checks Play services availability and the location settings, then
 * builds a GoogleApiClient. When the client connects, onConnected either delivers the last known
 * fix at once or starts periodic updates. Delivering a location first calls destroy, which removes
 * updates and disconnects the client. A Handler runnable is also scheduled on each connect and
 * cancelled by destroy.
 */
package com.valvovo.merchant.locations

import android.Manifest
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log

import androidx.core.app.ActivityCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.valvovo.merchant.listeners.OnLocationChangedListener

/**
 * The instance itself receives the client's connection events and the fused location updates.
 */
class LocationFetcher : GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private var googleApiClient: GoogleApiClient? = null
    /**
     * Most recent fix. It is cleared by destroy and on suspension or failure, and returned
     * directly by lastFusedLocation while set.
     */
    private var location: Location? = null

    /**
     * The Handler and runnable are created in startCheckingLocationUpdates and nulled in
     * stopCheckingLocationUpdates. Keeping them as fields lets removeCallbacks target the same
     * runnable.
     */
    private var checkLocationUpdateStartedHandler: Handler? = null
    private var checkLocationUpdateStartedRunnable: Runnable? = null
    private var locationrequest: LocationRequest? = null
    private val tag = this.javaClass.simpleName
    private val LOCATION_SP = "location_sp"
    private val LOCATION_LAT = "location_lat"
    private val LOCATION_LNG = "location_lng"
    private var onLocationChangeListener: OnLocationChangedListener? = null
    private var context: Context? = null
    /**
     * Update interval in milliseconds given to LocationRequest; the fastest interval is set to
     * half of it.
     */
    private var requestInterval: Long = 0
    /**
     * Priority code used in createLocationRequest and passed back to the listener with every
     * delivered location.
     */
    private var priority = 0

    /**
     * Connects as soon as the fields are set, so callers need no separate connect call.
     */
    constructor(context: Context, onLocationChangeListener: OnLocationChangedListener,
                requestInterval: Long, priority: Int
    ) {
        this.onLocationChangeListener = onLocationChangeListener
        this.context = context
        this.requestInterval = requestInterval
        this.priority = priority
        connect()
    }

    /**
     * The listener itself must be a Context, such as an Activity implementing
     * OnLocationChangedListener; otherwise this cast throws ClassCastException.
     */
    constructor(onLocationChangeListener: OnLocationChangedListener, requestInterval: Long, priority: Int) {
        this.onLocationChangeListener = onLocationChangeListener
        context = onLocationChangeListener as Context
        this.requestInterval = requestInterval
        this.priority = priority
        connect()
    }

    /**
     * Connect using google api client
     */
    @Synchronized
    fun connect() {
        // Resets any earlier client and handler first, so calling connect again restarts the fetch
        // instead of running two clients.
        this.destroy()
        val status: Int =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        // If Play services are unavailable, only the status is logged and no client is built, so
        // the listener is not called for this attempt.
        if (status == ConnectionResult.SUCCESS) {
            // With neither the GPS nor the network provider enabled, no client is built and
            // nothing is reported.
            if (isLocationEnabled(context!!)) {
                buildGoogleApiClient(context!!)
            }
        } else {
            Log.e("Google Play error", "=$status")
        }

        // Runs on every path, including when no client was built.
        startCheckingLocationUpdates()
    }

    @Synchronized
    private fun startCheckingLocationUpdates() {
        // Handler() binds to the calling thread's Looper, so connect must run on a thread that has
        // one, such as the main thread; otherwise construction throws.
        checkLocationUpdateStartedHandler = Handler()
        checkLocationUpdateStartedRunnable = Runnable {
            if (location != null) {
                // The runnable re-posts itself only while the held fix is at most two minutes old.
                // Example: a fix taken 90 000 ms ago passes 90 000 <= 120 000 and reschedules; no
                // fix, or an older one, ends the chain.
                if (System.currentTimeMillis() - location!!.time <= LAST_LOCATION_TIME_THRESHOLD) {
                    checkLocationUpdateStartedHandler!!.postDelayed(checkLocationUpdateStartedRunnable!!, CHECKLOCATIONINTERVAL);
                }
            }
        }
        checkLocationUpdateStartedHandler!!.postDelayed(checkLocationUpdateStartedRunnable!!, CHECKLOCATIONINTERVAL);
    }

    /**
     * Destroy the connection
     */
    @Synchronized
    fun destroy() {
        try {
            // Clearing the fix makes lastFusedLocation query the API again on the next connection.
            location = null
            Log.e("location", "destroy")
            if (googleApiClient != null) {
                // Updates are removed only from a connected client; a client that is still
                // connecting is just disconnected.
                if (googleApiClient!!.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this)
                    googleApiClient!!.disconnect()
                } else if (googleApiClient!!.isConnecting()) {
                    googleApiClient!!.disconnect()
                }
            }
        } catch (e: Exception) {
            // Teardown errors are logged and swallowed, so the handler cleanup below still runs.
            Log.e("e", "=$e")
        }

        stopCheckingLocationUpdates()
    }

    @Synchronized
    private fun stopCheckingLocationUpdates() {
        try {
            // After an earlier stop both fields are null and this is a no-op; the finally block
            // nulls them in every case.
            if (checkLocationUpdateStartedHandler != null && checkLocationUpdateStartedRunnable != null) {
                checkLocationUpdateStartedHandler!!.removeCallbacks(checkLocationUpdateStartedRunnable!!)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            checkLocationUpdateStartedHandler = null
            checkLocationUpdateStartedRunnable = null
        }
    }

    @Synchronized
    private fun isLocationEnabled(mContext: Context): Boolean {
        try {
            val contentResolver: ContentResolver = mContext.contentResolver
            // Location counts as enabled when either the GPS or the network provider is on; any
            // exception is treated as disabled.
            val gpsEnabled = Settings.Secure.isLocationProviderEnabled(contentResolver, "gps")
            val networkEnabled = Settings.Secure.isLocationProviderEnabled(contentResolver, "network")
            return gpsEnabled || networkEnabled
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return false
    }

    @Synchronized
    private fun buildGoogleApiClient(mContext: Context) {
        // connect() is asynchronous and finishes in onConnected or onConnectionFailed on this same
        // instance.
        googleApiClient = GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build()
        googleApiClient!!.connect()
    }

    /**
     * Fetch last fused location
     *
     * @return Location
     */
    private val lastFusedLocation: Location?
        get() {
            // Returns the held fix first. Otherwise, only on a connected client with fine or
            // coarse permission, it asks the fused API for the last known location and caches it.
            // It returns null without a client, without permission or on any exception.
            try {
                if (location != null) {
                    return location
                }
                if (googleApiClient != null && googleApiClient!!.isConnected()) {
                    // Either permission is enough; with neither granted, null is returned and no
                    // lookup is made.
                    if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return null
                    }
                    // getLastLocation may return null, and onConnected then falls back to
                    // requesting updates.
                    location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient)
                    Log.e("Fetching last fused ocation", "=$location")
                    return location
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

    /**
     * Fetch last location when connected
     */
    @Synchronized
    private fun startRequest() {
        try {
            // Exceptions while starting updates are printed and swallowed, which leaves the client
            // connected but receiving no updates.
            startLocationUpdates(requestInterval, priority)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startLocationUpdates(interval: Long, priority: Int) {
        // The request is built before the permission check, so it exists even when updates are
        // never requested.
        createLocationRequest(interval, priority)
        // Without either permission this returns silently, and the listener is not called for this
        // connection.
        if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        if (googleApiClient != null && googleApiClient!!.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationrequest, this)
        }
    }

    private fun createLocationRequest(interval: Long, priority: Int) {
        locationrequest = LocationRequest()
        locationrequest!!.setInterval(interval)
        // Example: an interval of 10 000 ms gives a fastest interval of 5 000 ms.
        locationrequest!!.setFastestInterval(interval / 2)
        // 1 = balanced, 2 = high accuracy, anything else = low power
        when (priority) {
            1 -> locationrequest!!.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            2 -> locationrequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            else -> locationrequest!!.priority = LocationRequest.PRIORITY_LOW_POWER
        }
    }

    /**
     * A cached or last known fix skips the update request: the client is torn down and the fix is
     * delivered at once.
     */
    override fun onConnected(connectionHint: Bundle?) {
        Log.e(tag, "onConnected")
        val location: Location? = lastFusedLocation
        if (location != null) {
            // destroy clears this.location before the callback, so the listener receives the local
            // copy held here.
            destroy()
            onLocationChangeListener!!.onLocationChanged(location, priority)
        } else {
            startRequest()
        }
    }

    override fun onConnectionSuspended(i: Int) {
        // Dropping the fix makes the next lastFusedLocation call query the API again.
        location = null
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        location = null
        Log.e(tag, "onConnectionFailed")
    }

    override fun onLocationChanged(location: Location?) {
        if (location != null) {
            try {
                // Teardown must come before storing the fix, because destroy nulls location; in
                // reverse order the new fix would be wiped.
                destroy()
                this.location = location
                // Exceptions thrown by the listener are caught and printed here, unlike in
                // onConnected.
                onLocationChangeListener?.onLocationChanged(location, priority)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private val TAG = javaClass.simpleName
        /**
         * 20 000 ms between checks of the held fix.
         */
        private val CHECKLOCATIONINTERVAL: Long = 20000
        /**
         * 2 * 60 * 1000 = 120 000 ms, the maximum age for the runnable to keep rescheduling.
         */
        private val LAST_LOCATION_TIME_THRESHOLD: Long = 2 * 60 * 1000
    }
}

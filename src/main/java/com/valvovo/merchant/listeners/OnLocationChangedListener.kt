package com.valvovo.merchant.listeners

import android.location.Location

/**
 * Receiver of positions produced by a fetcher; location may be null.
 */
interface OnLocationChangedListener {
    /**
     * Will be called when location changes
     *
     * @param location  Location
     * @param priority  priority the location was requested with
     */
    fun onLocationChanged(location: Location, priority: Int)
}

/*
 * Callback receiving a location string and its Geometry; the annotation lets Java callers handle
 * the JSONException an implementation may throw.
 */
package com.valvovo.merchant.listeners

import com.valvovo.merchant.Utility.placeapi.CustomPlacemodel

import org.json.JSONException

interface OnLocationSelectionListener{
    @Throws(JSONException::class)
    fun onSelectedLocatoin(location: String, latlong: CustomPlacemodel.Geometry)
}

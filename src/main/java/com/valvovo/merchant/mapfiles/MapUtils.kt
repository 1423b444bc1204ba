/*
 * Builds the geocoding URL with OkHttp's HttpUrl builder, which encodes the query values, and runs
 * the request on the shared RestClient.httpClient.
 */
package com.valvovo.merchant.mapfiles

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Log
import com.valvovo.merchant.retrofit2.RestClient
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

object MapUtils {

    /**
     * The address of [latLng] from the Google geocoding service, or "" when there is none. Blocks
     * while the service answers, so call it off the main thread.
     */
    @JvmStatic
    fun getGAPIAddress(context: Context, latLng: LatLng): String {
        val url = "https://maps.googleapis.com/maps/api/geocode/json".toHttpUrl().newBuilder()
            .addQueryParameter("latlng", "${latLng.latitude},${latLng.longitude}")
            .addQueryParameter("key", context.getString(R.string.google_maps_key1))
            .build()
        return try {
            // execute is synchronous, and use closes the response even when parsing throws.
            RestClient.httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val results = JSONObject(response.body?.string() ?: "{}").optJSONArray("results")
                // Only the first result's formatted_address is used; optString returns "" when
                // that field is absent.
                if (results == null || results.length() == 0) ""
                else results.getJSONObject(0).optString("formatted_address")
            }
        } catch (e: IOException) {
            Log.e("getGAPIAddress", e.toString())
            ""
        } catch (e: JSONException) {
            Log.e("getGAPIAddress", e.toString())
            ""
        }
    }
}

/*
 * Keeps one ApiInterface together with the server URL it was built for. Each getApiInterface call
 * compares that URL with Config's current one and rebuilds the client, converter and interface
 * only when they differ.
 */
package com.eltabex.retrofit

import android.os.Handler
import android.os.Looper
import com.eltabex.Config
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Gives the chat API on Config's server, built again when the environment changes. Replies reach
 * the callers on the main thread, as Retrofit does on a device.
 */
object RestClient {

    private var serverUrl: String? = null
    private var apiInterface: ApiInterface? = null

    @JvmStatic
    fun getApiInterface(): ApiInterface {
        val url = Config.getServerUrl()
        // A first call or a changed environment builds a new interface; instances handed out
        // earlier keep the old client.
        if (apiInterface == null || url != serverUrl) {
            serverUrl = url
            // Each request waits at most 30 seconds to connect and 30 seconds between reads.
            // Retrofit rejects a base URL whose path does not end in "/".
            apiInterface = Retrofit.Builder()
                .baseUrl(url)
                .client(OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build())
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiInterface::class.java)
        }
        // Non-null here, since the branch above assigns it whenever it was null.
        return apiInterface!!
    }
}

/*
 * Both ApiInterface instances are created on first request and reused afterwards, and the getters
 * are synchronized on the companion, so concurrent first calls build only one of each. Both share
 * a single OkHttpClient with 60-second timeouts, whose interceptor sends every request to the stub
 * server whenever one is configured. resetAllObject is an instance method but clears the
 * companion's shared fields.
 */
package com.valvovo.merchant.retrofit2

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.valvovo.merchant.appdata.Config
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds and keeps the Retrofit clients: the app's server (Config.getServerUrl) and the Google
 * place services. resetAllObject drops them so the next call is built against the current server.
 */
class RestClient {

    /** Forgets the built clients, for example after the app mode (server) was changed. */
    fun resetAllObject() {
        // These fields belong to the companion, so the reset affects every caller, not just this
        // instance.
        apiInterface = null
        googleApiInterface = null
    }

    companion object {
        private const val GOOGLE_URL = "https://maps.googleapis.com/"

        private var apiInterface: ApiInterface? = null
        private var googleApiInterface: ApiInterface? = null

        /**
         * The server that takes every request in place of the addresses the app names, from the
         * Java system property "merchant.server" (such as "http://127.0.0.1:8089"); null when unset.
         */
        @JvmStatic
        fun stubServer(): HttpUrl? {
            // The property is read on every request, so setting or clearing it takes effect
            // without rebuilding any client. A value that does not parse as an http or https URL
            // counts as unset.
            return System.getProperty("merchant.server")?.trim()?.toHttpUrlOrNull()
        }

        /**
         * The HTTP client of every call: when stubServer() is set, each request keeps its path and
         * query and goes to that scheme, host and port.
         */
        @JvmStatic
        val httpClient: OkHttpClient by lazy {
            // A single lazily built client serves both interfaces, so requests to Google are
            // rerouted as well.
            OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    val request = chain.request()
                    val server = stubServer()
                    if (server == null) chain.proceed(request)
                    else chain.proceed(request.newBuilder().url(request.url.newBuilder()
                        .scheme(server.scheme).host(server.host).port(server.port).build()).build())
                }
                .build()
        }

        /** Replies reach the callers on the main thread, as Retrofit does on a device. */
        private fun create(baseUrl: String): ApiInterface {
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiInterface::class.java)
        }

        @JvmStatic
        @Synchronized
        fun getApiInterface(context: Context?): ApiInterface {
            // The context is used only on the first build, and a null context throws only then.
            // The server URL stays fixed until resetAllObject clears the instance.
            return apiInterface ?: create(Config.getServerUrl(context!!)).also { apiInterface = it }
        }

        @JvmStatic
        @Synchronized
        fun getGoogleApiInterface(): ApiInterface {
            // Built once with the fixed Google base URL and reused until resetAllObject clears it.
            return googleApiInterface ?: create(GOOGLE_URL).also { googleApiInterface = it }
        }
    }
}

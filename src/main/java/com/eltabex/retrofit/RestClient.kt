package com.eltabex.retrofit

import com.eltabex.Config
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Gives the chat API on Config's server, built again when the environment changes.
 */
object RestClient {

    private var serverUrl: String? = null
    private var apiInterface: ApiInterface? = null

    @JvmStatic
    fun getApiInterface(): ApiInterface {
        val url = Config.getServerUrl()
        if (apiInterface == null || url != serverUrl) {
            serverUrl = url
            apiInterface = Retrofit.Builder()
                .baseUrl(url)
                .client(OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(::toLocalServer)
                    .build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiInterface::class.java)
        }
        return apiInterface!!
    }

    /**
     * When the system property merchant.server holds a server address (for example
     * http://127.0.0.1:8089), sends the request to its scheme, host and port instead, keeping the
     * path and query.
     */
    private fun toLocalServer(chain: Interceptor.Chain): okhttp3.Response {
        val request = chain.request()
        val server = System.getProperty("merchant.server")?.trim()?.toHttpUrlOrNull() ?: return chain.proceed(request)
        val url = request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}

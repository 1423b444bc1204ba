/*
 * execute builds a PUT request on the calling thread and enqueues it on RestClient.httpClient.
 * OkHttp reports back on its own thread, so every listener call is posted to the main Looper. Each
 * execute sends the file once and reports exactly one outcome.
 */
package com.valvovo.merchant.Utility

import android.os.Handler
import android.os.Looper
import com.valvovo.merchant.listeners.ImageUploadInterface
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.retrofit2.RetrofitUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * Sends one file with an HTTP PUT to an upload URL handed out by the server (file, or else the file
 * at filePath), and tells the listener on the main thread how it went.
 */
class UploadTask(private val uploadUrl: String?, private val filePath: String?, private val file: File?,
                 private val listener: ImageUploadInterface) {

    fun execute() {
        // All three outcomes go through this handler, so the listener always runs on the main
        // thread.
        val handler = Handler(Looper.getMainLooper())
        val request = try {
            // file wins over filePath. A null filePath with no file, a null uploadUrl, or a URL
            // OkHttp cannot parse throws a RuntimeException, which is reported as failureUpload
            // with no network call; a MIME type that does not parse gives null, and the body is
            // then sent with no Content-Type.
            val upload = file ?: File(filePath!!)
            Request.Builder().url(uploadUrl!!)
                .put(upload.asRequestBody(RetrofitUtils.getMimeType(upload).toMediaTypeOrNull()))
                .build()
        } catch (e: RuntimeException) {
            handler.post { listener.failureUpload(e) }
            return
        }
        RestClient.httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Network errors and cancellations arrive here rather than in onResponse.
                handler.post { listener.failureUpload(e) }
            }

            override fun onResponse(call: Call, response: Response) {
                val code = response.code
                // Only the status code is needed, so the response is closed at once to free its
                // connection before the switch of threads.
                response.close()
                handler.post {
                    // Any 2xx counts as success; 403, for example, reaches failureUpload as an
                    // IOException reading Upload failed with HTTP 403.
                    if (code in 200..299) listener.sucessfullupload()
                    else listener.failureUpload(IOException("Upload failed with HTTP $code"))
                }
            }
        })
    }
}

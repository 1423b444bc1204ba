/*
 * execute starts a new thread for each call. The thread runs upload, catches any exception, and
 * posts the outcome to the main looper. upload checks the URL and the file, guesses the content
 * type from the file extension, and sends the file as the PUT body. All tasks share one
 * OkHttpClient.
 */
package com.eltabex.aws

import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Uploads one file with an HTTP PUT to a pre-signed storage URL, off the main thread. The file is
 * file, or else the one at filePath. The listener hears the outcome on the main thread: success
 * for any 2xx reply, failureUpload with the cause otherwise.
 */
class UploadTask(
        private val uploadUrl: String?,
        private val filePath: String?,
        private val file: File?,
        private val listener: ImageUploadInterface
) {

    fun execute() {
        Thread {
            // Every Exception, not only IOException, becomes a failureUpload, so the listener is
            // always called once.
            val error = try {
                upload()
                null
            } catch (e: Exception) {
                e
            }
            Handler(Looper.getMainLooper()).post {
                if (error == null) listener.sucessfullupload() else listener.failureUpload(error)
            }
        }.start()
    }

    private fun upload() {
        val url = uploadUrl ?: throw IOException("No upload URL")
        // file is used when both it and filePath are given.
        val source = file ?: filePath?.let { File(it) } ?: throw IOException("No file to upload")
        if (!source.isFile) throw IOException("File not found: " + source.path)
        // The extension is lowercased before lookup, so "clip.MP4" gives video/mp4. An unknown
        // extension gives null, and the body is sent without a content type.
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(source.extension.lowercase())
        val request = Request.Builder()
                .url(url)
                .put(source.asRequestBody(mimeType?.toMediaTypeOrNull()))
                .build()
        // use closes the response even when the status check throws.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Upload failed with HTTP " + response.code)
        }
    }

    companion object {
        /**
         * The five-minute write timeout leaves room for large bodies. The client is built once and
         * shared, so tasks reuse its connection pool.
         */
        private val client = OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.MINUTES)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
    }
}

/*
 * OkHttp calls writeTo to stream the file into the request. It copies the file in 2 KB chunks,
 * counts the bytes, and posts each change of whole percent to the main looper so callbacks may
 * touch views. contentLength gives the file size up front, so the body is sent with a fixed
 * length.
 */
package com.eltabex.utils.filePicker

import android.os.Handler
import android.os.Looper
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * A file request body that reports upload progress (0 to 100) to the callbacks on the main
 * thread while it is written, then onFinish, or onError if reading or sending fails.
 */
class ProgressRequestBody(
        private val file: File,
        private val callbacks: UploadCallbacks,
        private val mimeType: String?,
        private val filePath: String,
        private val messageIndex: Int,
        muid: String?
) : RequestBody() {

    private val handler = Handler(Looper.getMainLooper())

    override fun contentType(): MediaType? = mimeType?.toMediaTypeOrNull()

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        val total = file.length()
        val buffer = ByteArray(BUFFER_SIZE)
        var uploaded = 0L
        // -1 makes the first chunk always report, even at 0%.
        var lastPercent = -1
        try {
            FileInputStream(file).use { input ->
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    sink.write(buffer, 0, read)
                    uploaded += read
                    // Integer division on Long, e.g. 3,000 of 10,000 bytes gives 30; the total > 0
                    // check avoids dividing by zero when length() reports 0.
                    val percent = if (total > 0) (100 * uploaded / total).toInt() else 100
                    // Only changes are posted, so a 10 MB file sends at most 101 updates instead
                    // of one per 2 KB chunk.
                    if (percent != lastPercent) {
                        lastPercent = percent
                        handler.post { callbacks.onProgressUpdate(percent, messageIndex, filePath) }
                    }
                }
            }
        } catch (e: IOException) {
            val percent = lastPercent.coerceAtLeast(0)
            handler.post { callbacks.onError(messageIndex, percent, filePath) }
            // Rethrown so OkHttp fails the call as well; the callback only mirrors the failure.
            throw e
        }
        // Reached only once the whole file was written without an IOException.
        handler.post { callbacks.onFinish(messageIndex, 100, filePath) }
    }

    /**
     * The Int passed first to onError and onFinish is the message index given to the constructor.
     */
    interface UploadCallbacks {
        fun onProgressUpdate(percentage: Int, messageIndex: Int, filePath: String)
        fun onError(messageIndex: Int, percentage: Int, filePath: String)
        fun onFinish(messageIndex: Int, percentage: Int, filePath: String)
    }

    companion object {
        private const val BUFFER_SIZE = 2048
    }
}

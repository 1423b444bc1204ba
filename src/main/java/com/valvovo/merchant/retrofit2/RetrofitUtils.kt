/*
 * Builds plain-text request parts and picks a file's MIME type from its extension, falling back to
 * a generic binary type.
 */
package com.valvovo.merchant.retrofit2

import android.webkit.MimeTypeMap
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.util.Locale

/**
 * Helpers for multipart requests.
 */
object RetrofitUtils {

    /** A plain-text part holding [value]. */
    @JvmStatic
    fun getRequestBodyFromString(value: String): RequestBody {
        return value.toRequestBody("text/plain".toMediaTypeOrNull())
    }

    /** The MIME type of [file] by its extension, or "application/octet-stream" when unknown. */
    @JvmStatic
    fun getMimeType(file: File): String {
        // The extension is taken from the file's URI text; photo.JPG gives "JPG", which is
        // lowercased to "jpg" before the lookup, and a name without an extension gives the
        // fallback.
        val extension = MimeTypeMap.getFileExtensionFromUrl(file.toURI().toString())
        val type = if (extension.isNullOrEmpty()) null
        else MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT))
        return type ?: "application/octet-stream"
    }
}

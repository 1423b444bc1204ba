/*
 * A single stateless helper that streams a content URI through the ContentResolver into a
 * timestamp-named file under cacheDir/documents. A caller then gets a path it can open like any
 * other file.
 */
package com.valvovo.merchant.Utility

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Copies picked documents into the app's cache, so they can be uploaded from a plain file path.
 */
object DocumentUtils {

    /**
     * Copies the content behind [uri] into a new cache file ending in ".[extension]" and returns its
     * path, or null when the content cannot be read.
     */
    @JvmStatic
    fun copyFileFromUri(context: Context, uri: Uri, extension: String): String? {
        val dir = File(context.cacheDir, "documents")
        // mkdirs creates the folder on first use and does nothing when it already exists.
        dir.mkdirs()
        // For the extension pdf this gives documents/doc_<current millis>.pdf; the extension is
        // used as given, without a check against the content's real type.
        val file = File(dir, "doc_" + System.currentTimeMillis() + "." + extension)
        return try {
            // openInputStream gives null when the provider yields no stream, and that case returns
            // null before any file is written.
            val input = context.contentResolver.openInputStream(uri) ?: return null
            // use closes both streams even when copyTo throws; an IOException, including
            // FileNotFoundException from openInputStream, ends in the catch with a null result.
            input.use { source -> FileOutputStream(file).use { source.copyTo(it) } }
            file.absolutePath
        } catch (e: IOException) {
            Log.e("copyFileFromUri", e.toString())
            null
        }
    }
}

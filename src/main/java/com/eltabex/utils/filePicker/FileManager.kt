/*
 * A stateless singleton that maps a chat file name and folder to its path on disk, and hands files
 * to viewer apps through a content URI from the FileProvider rather than a raw file path.
 * FileCopyListener is the one callback type; of its methods only onError is called here.
 */
package com.eltabex.utils.filePicker

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.eltabex.HippoConfig
import com.eltabex.model.FileuploadModel
import com.eltabex.utils.Utils
import java.io.File

/**
 * Finds downloaded chat files on the device and opens them in another app.
 */
class FileManager private constructor() {

    /**
     * The path of fileName in the folder's download directory (see Utils.getOrCreateDirectoryPath)
     * when that file exists, otherwise "".
     */
    fun getLocalPath(context: Context, fileName: String?, folder: String?): String {
        if (fileName.isNullOrEmpty() || folder.isNullOrEmpty()) return ""
        val file = File(Utils.getOrCreateDirectoryPath(context, folder), fileName)
        // isFile is false for both directories and missing files, so either gives "".
        return if (file.isFile) file.absolutePath else ""
    }

    /**
     * Opens the file with an app that views its type, shared through the FileProvider the host
     * app hands the SDK (HippoConfigAttributes.getProvider). With no such app, or a file the
     * provider cannot share, the listener hears onError.
     */
    fun openFileInDevice(activity: Activity, path: String, listener: FileCopyListener) {
        try {
            val file = File(path)
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths; that is caught below.
            val uri = FileProvider.getUriForFile(activity, HippoConfig.getInstance().attributes.provider, file)
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, mimeType)
            // Without this flag the receiving app could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            listener.onError()
        } catch (e: IllegalArgumentException) {
            listener.onError()
        }
    }

    interface FileCopyListener {
        fun onError()
        fun largeFileSize()
        fun onCopingFile(showWaitDialog: Boolean, fileData: FileuploadModel)
    }

    companion object {
        private val instance = FileManager()

        @JvmStatic
        fun getInstance(): FileManager = instance
    }
}

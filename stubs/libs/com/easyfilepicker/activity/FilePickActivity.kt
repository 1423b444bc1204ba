// Stands in for the file-picker library's screens (com.easyfilepicker.activity), which no registry
// serves: each opens the system document picker for its kind of file (documents narrowed to the
// "Suffix" extensions), copies the picked file into the cache dir and returns it in its result key.
package com.easyfilepicker.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.easyfilepicker.filter.entity.AudioFile
import com.easyfilepicker.filter.entity.BaseFile
import com.easyfilepicker.filter.entity.ImageFile
import com.easyfilepicker.filter.entity.NormalFile
import com.easyfilepicker.filter.entity.VideoFile
import java.io.File
import java.io.IOException
import java.util.Locale

abstract class FilePickActivity(
    private val mimeType: String,
    private val resultKey: String,
    private val entity: (String, String) -> BaseFile
) : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val mimeTypes = intent.getStringArrayExtra("Suffix")?.mapNotNull {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.trimStart('.').lowercase(Locale.ROOT))
        }?.distinct()
        for (action in arrayOf(Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_GET_CONTENT)) {
            val pick = Intent(action).addCategory(Intent.CATEGORY_OPENABLE).setType(mimeType)
            if (!mimeTypes.isNullOrEmpty()) pick.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
            try {
                startActivityForResult(pick, 1)
                return
            } catch (e: ActivityNotFoundException) {
            }
        }
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        if (resultCode != RESULT_OK || uri == null) {
            finish()
            return
        }
        Thread {
            val picked = try {
                copy(uri)
            } catch (e: Exception) {
                null
            }
            runOnUiThread {
                // The result list always holds one file, a copy made in the cache dir; the
                // library's pickers let the user select several files in their own screen and
                // return the paths of the files where they are stored.
                if (picked != null) setResult(RESULT_OK, Intent().putParcelableArrayListExtra(resultKey, arrayListOf(picked)))
                finish()
            }
        }.start()
    }

    private fun copy(uri: Uri): BaseFile {
        val shown = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
        val name = File(shown ?: uri.lastPathSegment ?: "").name.ifEmpty { "file" }
        val file = File(File(cacheDir, "picked/${System.currentTimeMillis()}").apply { mkdirs() }, name)
        val input = contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return entity(file.path, name)
    }
}

class ImagePickActivity : FilePickActivity("image/*", "ResultPickImage", ::ImageFile)

class VideoPickActivity : FilePickActivity("video/*", "ResultPickVideo", ::VideoFile)

class AudioPickActivity : FilePickActivity("audio/*", "ResultPickAudio", ::AudioFile)

class NormalFilePickActivity : FilePickActivity("*/*", "ResultPickFILE", ::NormalFile)

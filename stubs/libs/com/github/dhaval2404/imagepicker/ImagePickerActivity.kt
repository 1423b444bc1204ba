// Stands in for the ImagePicker library (com.github.dhaval2404.imagepicker), which no registry
// serves: opens the system image picker (with the camera offered too, when the app may use it and
// shares files through a FileProvider), then turns the picked image into a JPEG in the cache dir,
// upright, cropped square, scaled into the max size and compressed as asked, and returns its path.
package com.github.dhaval2404.imagepicker

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import kotlin.math.min
import kotlin.math.roundToInt

class ImagePickerActivity : Activity() {
    private var cameraFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cameraFile = savedInstanceState?.getString(STATE_CAMERA_FILE)?.let(::File)
        if (savedInstanceState == null) pick()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        cameraFile?.let { outState.putString(STATE_CAMERA_FILE, it.path) }
    }

    /**
     * The library first shows its own dialog to choose camera or gallery. Here the system chooser
     * offers both, and it offers the camera only when the CAMERA permission is already granted and
     * a FileProvider is declared.
     */
    private fun pick() {
        val gallery = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        val chooser = Intent.createChooser(gallery, null)
        cameraIntent()?.let { chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(it)) }
        try {
            startActivityForResult(chooser, 1)
        } catch (e: ActivityNotFoundException) {
            finish()
        }
    }

    private fun cameraIntent(): Intent? {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return null
        return try {
            val provider = packageManager.getProviderInfo(ComponentName(this, FileProvider::class.java), 0)
            val file = File(outputDir(), "camera_${System.currentTimeMillis()}.jpg")
            val uri = FileProvider.getUriForFile(this, provider.authority.substringBefore(';'), file)
            cameraFile = file
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .apply { clipData = ClipData.newRawUri("", uri) }
        } catch (e: Exception) {
            null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val camera = cameraFile?.takeIf { it.length() > 0 }
        val source = data?.data ?: camera?.let { Uri.fromFile(it) }
        if (resultCode != RESULT_OK || source == null) {
            cameraFile?.delete()
            finish()
            return
        }
        Thread {
            val file = try {
                process(source)
            } catch (e: Exception) {
                null
            }
            cameraFile?.delete()
            runOnUiThread {
                if (file != null) {
                    setResult(RESULT_OK, Intent().setData(Uri.fromFile(file)).putExtra(ImagePicker.EXTRA_FILE_PATH, file.path))
                }
                finish()
            }
        }.start()
    }

    private fun process(source: Uri): File {
        val maxWidth = intent.getIntExtra(ImagePicker.EXTRA_MAX_WIDTH, 0)
        val maxHeight = intent.getIntExtra(ImagePicker.EXTRA_MAX_HEIGHT, 0)
        val maxSizeKb = intent.getIntExtra(ImagePicker.EXTRA_MAX_SIZE_KB, 0)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        open(source).use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (maxWidth > 0 && maxHeight > 0 &&
            bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        var bitmap = open(source).use { BitmapFactory.decodeStream(it, null, options) } ?: throw IOException("Not an image: $source")

        val degrees = when (open(source).use { ExifInterface(it) }
            .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
        if (degrees != 0f) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees) }, true)
        }
        if (intent.getBooleanExtra(ImagePicker.EXTRA_CROP_SQUARE, false)) {
            val side = min(bitmap.width, bitmap.height)
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
        }
        if (maxWidth > 0 && maxHeight > 0) {
            val scale = min(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).roundToInt().coerceAtLeast(1),
                    (bitmap.height * scale).roundToInt().coerceAtLeast(1), true)
            }
        }
        var quality = 95
        var bytes: ByteArray
        do {
            bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }.toByteArray()
            quality -= 10
        } while (maxSizeKb > 0 && bytes.size > maxSizeKb * 1024L && quality > 0)
        return File(outputDir(), "IMG_${System.currentTimeMillis()}.jpg").apply { writeBytes(bytes) }
    }

    private fun open(uri: Uri) = contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")

    private fun outputDir() = File(cacheDir, "image_picker").apply { mkdirs() }

    companion object {
        private const val STATE_CAMERA_FILE = "camera_file"
    }
}

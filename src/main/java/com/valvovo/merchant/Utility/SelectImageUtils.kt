/*
 * The pick runs across two calls. Builder.start records a Pending entry in the object's single
 * shared slot and launches the camera, the gallery or a chooser; activityResult later reads that
 * slot and clears it. Only one pick can be pending at a time, and starting another replaces the
 * first. The camera writes to a cache file named before launch, gallery picks are copied through
 * DocumentUtils, and cropSquare writes a downscaled square copy.
 */
package com.valvovo.merchant.Utility

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.valvovo.merchant.BuildConfig
import java.io.File
import java.io.FileOutputStream

/**
 * Picks one image from the camera or the gallery. ImageSelect.Builder starts the pick from an
 * activity; that activity hands its results to activityResult, which copies the image into the
 * app's cache (cropped to a centred square when asked) and gives its path to the callback.
 */
object SelectImageUtils {

    interface ImageSelectCallback {
        fun onImageSelected(imagePath: String?, resultCode: Int, uri: Uri?)
    }

    private class Pending(val context: Context, val callback: ImageSelectCallback, val requestCode: Int,
                          val cameraFile: File?, val crop: Boolean)

    /**
     * Process-wide state: a second start before the first result replaces this entry, so the first
     * pick's callback is never called.
     */
    private var pending: Pending? = null

    class ImageSelect private constructor() {

        class Builder(private val activity: Activity?, private val callback: ImageSelectCallback,
                      private val requestCode: Int) {
            private var onlyCamera = false
            private var onlyGallery = false
            private var crop = false

            fun onlyCamera(onlyCamera: Boolean): Builder = apply { this.onlyCamera = onlyCamera }

            fun onlyGallery(onlyGallery: Boolean): Builder = apply { this.onlyGallery = onlyGallery }

            fun crop(): Builder = apply { crop = true }

            /** Opens the camera, the gallery, or (by default) a chooser offering both. */
            fun start() {
                // With a null activity, nothing is launched and no pending entry is recorded.
                val activity = activity ?: return
                val gallery = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                var cameraFile: File? = null
                var camera: Intent? = null
                // The camera file is created before launch because, with EXTRA_OUTPUT set, the
                // camera writes its full photo to that URI; the grant flags let the camera app
                // write to that URI and read it.
                if (!onlyGallery) {
                    cameraFile = newImageFile(activity, "camera")
                    // getUriForFile needs a FileProvider declared under this authority, with a
                    // path that covers cacheDir/images; without one it throws
                    // IllegalArgumentException.
                    val output = FileProvider.getUriForFile(activity, BuildConfig.APPLICATION_ID + ".provider", cameraFile)
                    camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, output)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // By default this is a chooser over gallery apps, with the camera Intent added
                // through EXTRA_INITIAL_INTENTS so that it shows as one more choice.
                val intent = when {
                    onlyCamera -> camera!!
                    onlyGallery -> gallery
                    else -> Intent.createChooser(gallery, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(camera!!))
                }
                // Keeps the application context rather than the activity, so a pending pick does
                // not hold the activity while the other app is in front.
                pending = Pending(activity.applicationContext, callback, requestCode, cameraFile, crop)
                activity.startActivityForResult(intent, requestCode)
            }
        }
    }

    /**
     * Handles the result of a pick started by ImageSelect; results with another request code, and
     * cancelled picks, are ignored.
     */
    @JvmStatic
    fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val pick = pending ?: return
        // A result for another request leaves the pending entry in place, waiting for its own
        // result.
        if (requestCode != pick.requestCode) return
        // Cleared before the result-code check, so a cancelled pick also ends the pending state
        // and a later stray result is ignored.
        pending = null
        if (resultCode != Activity.RESULT_OK) return
        val picked = data?.data
        // Gallery results carry a content URI in data and are copied to a .jpg cache file whatever
        // their format. Camera results usually carry no data, so the prepared file is used if the
        // camera wrote anything to it. An empty camera file or a failed copy returns here with no
        // callback.
        var path: String? = when {
            picked != null -> DocumentUtils.copyFileFromUri(pick.context, picked, "jpg")
            pick.cameraFile != null && pick.cameraFile.length() > 0 -> pick.cameraFile.absolutePath
            else -> null
        } ?: return
        // When cropSquare cannot decode the image, the uncropped path is kept instead of dropping
        // the result.
        if (pick.crop) path = cropSquare(pick.context, path!!) ?: path
        pick.callback.onImageSelected(path, requestCode, Uri.fromFile(File(path!!)))
    }

    private fun newImageFile(context: Context, prefix: String): File {
        val dir = File(context.cacheDir, "images")
        dir.mkdirs()
        return File(dir, prefix + "_" + System.currentTimeMillis() + ".jpg")
    }

    /** Writes the centred square of the image at [path] to a new file; null when it can't be read. */
    private fun cropSquare(context: Context, path: String): String? {
        // The first decode reads only the dimensions and allocates no pixels; an unreadable file
        // leaves them at -1, so the loop does not run and the full decode below returns null.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        // Doubles the sample until the longer edge fits MAX_EDGE: for a 4000x3000 photo, 4000 >
        // 2048 and then 2000 <= 2048, so the sample is 2 and the decode is 2000x1500.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_EDGE) sample *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return null
        val edge = minOf(bitmap.width, bitmap.height)
        // Cuts the centred square: from 2000x1500 the edge is 1500 and the square starts at x 250,
        // y 0.
        val square = Bitmap.createBitmap(bitmap, (bitmap.width - edge) / 2, (bitmap.height - edge) / 2, edge, edge)
        val file = newImageFile(context, "crop")
        // Written as JPEG at quality 90 to a new crop_ file, and the source file is left as it
        // was.
        FileOutputStream(file).use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }

    private const val MAX_EDGE = 2048
}

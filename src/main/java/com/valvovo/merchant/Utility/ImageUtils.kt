package com.valvovo.merchant.Utility

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider

import com.valvovo.merchant.R
import com.valvovo.merchant.appdata.AppManager
import com.valvovo.merchant.appdata.Constants

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Wraps camera capture, gallery picking and compression of the captured image for one activity.
 * Results arrive in that activity's onActivityResult under the request codes passed to
 * showImageChooser.
 */
class ImageUtils(var activity: Activity) {
    /**
     * Permission request codes, kept distinct so each permission callback can tell which flow
     * asked.
     */
    private var cameraPermission = 2
    private var readFilePermission = 3
    private var openGalleryPermission = 4
    private var saveBitmapPermission = 5
    /**
     * Both codes stay 0 until showImageChooser stores the caller's values, so startCamera and
     * openGallery must only run after it.
     */
    private var cameraRequestCode = 0
    private var galleryRequestCode = 0

    fun showImageChooser(cameraRequestCode: Int, galleryRequestCode: Int) {
        this.cameraRequestCode = cameraRequestCode
        this.galleryRequestCode = galleryRequestCode
        try {
            val dialog = Dialog(activity, R.style.DialogTheme)
            dialog.setContentView(R.layout.dialog_image_chooser)
            val dialog_window = dialog.window
            // The non-null assertion throws if the dialog has no window; the catch below logs that
            // instead of crashing.
            dialog_window!!.attributes.dimAmount = 0.6f
            dialog_window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            (dialog.findViewById<View>(com.dietbuddy.expert.R.id.tvTitle) as TextView).typeface =
                Font.Font_3.getRegular(activity)
            val btnCamera = dialog.findViewById<View>(R.id.btnCamera) as Button
            btnCamera.typeface = Font.Font_3.getRegular(activity)
            val btnGallery = dialog.findViewById<View>(R.id.btnGallery) as Button
            btnGallery.typeface = Font.Font_3.getRegular(activity)
            btnCamera.setOnClickListener {
                // The dialog is dismissed before the next step starts, so it is not left on screen
                // behind the camera or picker.
                dialog.dismiss()
                startCamera()
            }
            btnGallery.setOnClickListener {
                dialog.dismiss()
                openGallery()
            }
            dialog.show()
        } catch (e: Exception) {
            Log.e(ContentValues.TAG, "Crashed: $e")
        }
    }

    private fun startCamera() {
        Log.e(ContentValues.TAG, "startCamera")
        // When permission is not yet granted this returns at once; the user has to tap Camera
        // again after granting.
        if (!AppManager.getInstance().askUserToGrantPermission(
                activity,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                activity.getString(R.string.please_grant_permission_to_access_camera),
                cameraPermission
            )
        ) {
            return
        }
        if (!isCameraAvailable) {
            Utils.showToast(
                activity,
                activity.getString(R.string.camera_feature_unavailable)
            )
            return
        }
        if (!isExternalStorageAvailable) { // Check for the external storage
            Utils.showToast(
                activity,
                activity.getString(R.string.external_storage_unavailable)
            )
            return
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE) // Open default camera
        if (intent.resolveActivity(activity.packageManager) != null) { // Start the image capture intent to take photo
            // The camera always writes to the same temp.jpg, so each capture overwrites the last
            // one. compressAndSaveBitmap reads this same path afterwards.
            val photoFile = File(getDirectory(Constants.FileType.IMAGE_FILE), "temp.jpg")
            // A failed createNewFile is only logged; the capture still starts with a path that may
            // not exist.
            if (!photoFile.exists()) {
                try {
                    photoFile.createNewFile()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // Above API 21 the output Uri comes from the FileProvider for this authority, which
            // must match the provider declared in the manifest. Below that a plain file Uri is
            // passed.
            if (Build.VERSION.SDK_INT > 21) {
                intent.putExtra(
                    MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                        activity,
                        "com.dietbuddy.expert.provider", photoFile
                    )
                )
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
            }
            // If no camera app resolves the intent, nothing happens and the user gets no message.
            activity.startActivityForResult(intent, cameraRequestCode)
        }
    }

    /**
     * Returns the app's folder for the given file type under external storage, creating it when
     * missing. Returns null on failure; callers then build the File relative to the working
     * directory.
     */
    private fun getDirectory(type: Constants.FileType): File? {
        try {
            val directory = File(
                Environment.getExternalStorageDirectory()
                    .toString() + File.separator + "Demo-App" + File.separator + type.directory
            )
            if (!directory.exists()) {
                directory.mkdirs() // Create directory required.
            }
            return directory
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private val isCameraAvailable: Boolean
        private get() {
            Log.e(ContentValues.TAG, "isCameraAvailable")
            val packageManager = activity.packageManager
            return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
        }
    private val isExternalStorageAvailable: Boolean
        private get() {
            Log.e(ContentValues.TAG, "isExternalStorageAvailable")
            val state = Environment.getExternalStorageState()
            return Environment.MEDIA_MOUNTED == state // Check the state of the storage
        }

    /**
     * With no gallery app the catch below shows the no_gallery toast.
     */
    private fun openGallery() {
        Log.e(ContentValues.TAG, "openGallery")
        if (!AppManager.getInstance().askUserToGrantPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                activity.getString(R.string.please_grant_permission_to_storage),
                openGalleryPermission
            )
        ) {
            return
        }
        try {
            val imgPickerIntent =
                Intent(Intent.ACTION_PICK) // Starts a intent in which user can pick an image
            imgPickerIntent.type = "image/*"
            activity.startActivityForResult(imgPickerIntent, galleryRequestCode)
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showToast(activity, activity.getString(R.string.no_gallery))
        }
    }

    /**
     * Compress a custom image
     *
     *
     * The screen width (at most 1024) will be used as width and height of the bitmap
     *
     * @param context The Context object
     * @return Absolute path of compressed image
     */
    fun compressAndSaveBitmap(context: Context): String? {
        Log.e(ContentValues.TAG, "compressAndSaveBitmap")
        val screenWidth = context.resources.displayMetrics.widthPixels
        // Example: a screen 1440 px wide gives a 1024 × 1024 target, and one 720 px wide gives 720
        // × 720.
        val width = if (screenWidth > 1024) 1024 else screenWidth
        return compressAndSaveBitmap(null, width)
    }

    /**
     * Compress a custom image
     *
     * @param imgSnapshot The [ImageView] for which compression is to be done
     * @param squareEdge  The width and height of compressed image
     * @return Absolute path of compressed image
     */
    fun compressAndSaveBitmap(imgSnapshot: ImageView?, squareEdge: Int): String? {
        Log.e(ContentValues.TAG, "compressAndSaveBitmap")
        return compressAndSaveBitmap(imgSnapshot, squareEdge, squareEdge)
    }

    /**
     * Compress a custom image
     *
     * @param imgSnapshot The [ImageView] for which compression is to be done
     * @param defaultWidth Default width of Image in case Image is not provided
     * @param defaultHeight Default height of Image in case Image is not provided
     * @return Absolute path of compressed image
     */
    private fun compressAndSaveBitmap(
        imgSnapshot: ImageView?,
        defaultWidth: Int,
        defaultHeight: Int
    ): String? {
        Log.e(ContentValues.TAG, "compressAndSaveBitmap")
        if (!AppManager.getInstance().askUserToGrantPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                activity.getString(R.string.please_grant_permission_to_storage),
                saveBitmapPermission
            )
        ) {
            return null
        }
        // Width starts at 0, so without an ImageView the default size below is always used.
        var width = 0
        var height = 1024
        if (imgSnapshot != null) {
            width = imgSnapshot.width
            if (width > 1024) {
                width = 1024
            }
            height = imgSnapshot.height
            if (height > 1024) {
                height = 1024
            }
        }
        // A view that has not been laid out yet reports 0, which also falls back to the default
        // size.
        if (width == 0 || height == 0) {
            width = defaultWidth
            height = defaultHeight
            Log.e(
                ContentValues.TAG,
                "Bitmap Scaling Default values ($width, $height)"
            )
        }
        val directory = getDirectory(Constants.FileType.IMAGE_FILE)
        // This is the temp.jpg the camera wrote to. If decoding fails, null is returned; on an
        // IOException while saving, the temp path is returned.
        var filePath = File(directory, "temp.jpg").absolutePath
        try {
            val fileBitmap = convertFileToBitmap(filePath, width, height) ?: return null
            // Each call writes a new timestamped file and never deletes temp.jpg.
            filePath = saveBitmapImage(fileBitmap)
            if (imgSnapshot != null) {
                imgSnapshot.setImageBitmap(fileBitmap)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return filePath
    }

    /**
     * Convert a File object to corresponding bitmap object
     *
     * @param imagePath      File path of the image to be converted
     * @param requiredWidth  The required width of the Bitmap
     * @param requiredHeight The required Height of the Bitmap
     * @return The resultant scaled bitmap
     */
    private fun convertFileToBitmap(
        imagePath: String,
        requiredWidth: Int,
        requiredHeight: Int
    ): Bitmap? {
        Log.e(ContentValues.TAG, "convertFileToBitmap")
        if (!AppManager.getInstance().askUserToGrantPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                activity.getString(R.string.please_grant_permission_to_storage),
                readFilePermission
            )
        ) {
            return null
        }
        val options = BitmapFactory.Options()
        // The first pass reads only the dimensions into options, so inSampleSize can be set
        // without loading the full bitmap.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(
            imagePath,
            options
        ) // Only decode the information for calculation of inSampleSize
        options.inSampleSize =
            calculateInSampleSize(options, requiredWidth, requiredHeight)
        options.inJustDecodeBounds = false // Start generating the Bitmap
        var bitmap: Bitmap? = null
        try {
            bitmap = BitmapFactory.decodeFile(imagePath, options) // Begin decoding Bitmap here
            try {
                val ei =
                    ExifInterface(imagePath) // Parses image metadata and orientation, if required
                val orientation = ei.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
                val matrix = Matrix()
                val rotationInDegrees: Int
                rotationInDegrees = when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
                matrix.postRotate(rotationInDegrees.toFloat()) // Set rotation/flip of bitmap
                // A failed decode leaves bitmap null; throwing here skips the rotation, and null
                // is returned from the outer flow.
                if (bitmap == null) {
                    throw NullPointerException()
                }
                // The EXIF rotation is applied to the pixels, because the decoder ignores the
                // orientation tag. Flipped orientations fall to 0 and are left unchanged.
                bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    matrix,
                    true
                ) // Rotate bitmap accordingly
            } catch (ex: Throwable) {
                Log.e(ContentValues.TAG, "rotate", ex)
            }
        } catch (ex: Throwable) {
            Log.e(ContentValues.TAG, "decode", ex)
        }
        return bitmap
    }

    /**
     * Method to calculate Sample size for Height and width
     *
     * @param options        The input option
     * @param requiredWidth  The required width of the image after decoding
     * @param requiredHeight The required height of the image after decoding
     * @return The sample Size for decoding image
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        requiredWidth: Int,
        requiredHeight: Int
    ): Int {
        Log.e(ContentValues.TAG, "calculateInSampleSize")
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > requiredHeight || width > requiredWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            while (halfHeight / inSampleSize > requiredHeight && halfWidth / inSampleSize > requiredWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * Save a Bitmap to File
     *
     * @param bitmap The Bitmap to be saved
     * @return the absolute path of the file
     */
    @Throws(IOException::class)
    private fun saveBitmapImage(bitmap: Bitmap): String {
        Log.e(ContentValues.TAG, "saveBitmapImage")
        val timeStamp =
            SimpleDateFormat("ddMMyyyy_hhmmss", Locale.ENGLISH).format(Date())
        val filename = "DEMO-APP" + timeStamp + ".jpg"
        val sd = getDirectory(Constants.FileType.IMAGE_FILE)
        val dest = File(sd, filename)
        convertBitmapToFile(bitmap, dest.absolutePath)
        return dest.absolutePath
    }

    /**
     * Write a bitmap to a image file
     *
     * @param bitmap The JPEG compressed which is to saved
     * @param outFilePath   The file path for saving the file
     * @return The resultant file
     * @throws IOException In case of Read Write Exception with the jpg file or IO interrupt
     */
    @Throws(IOException::class)
    private fun convertBitmapToFile(bitmap: Bitmap?, outFilePath: String): File? {
        Log.e(ContentValues.TAG, "convertBitmapToFile")
        val compressorFile = File(outFilePath)
        // The file is created before the null check, so a null bitmap leaves an empty file behind.
        compressorFile.createNewFile()
        if (bitmap == null) {
            return null
        }
        val bos = ByteArrayOutputStream()
        // JPEG at quality 50 trades size for detail.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50 /*ignored for PNG*/, bos)
        val bitMapData = bos.toByteArray()
        //write the bytes in file
        val fos = FileOutputStream(compressorFile)
        fos.write(bitMapData)
        fos.flush()
        fos.close()
        return compressorFile
    }
}

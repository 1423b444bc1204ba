/*
 * Keeps app-wide helpers behind one lazily created instance: it tracks the last paused or resumed
 * activity and whether the app is in the foreground, uploads files, checks and requests runtime
 * permissions, switches the locale and ends the login session. The status, upload callbacks,
 * analytics handle and instance live in the companion object, so every caller shares them.
 * uploadFile sends video files through two steps: it asks the backend for an upload URL, then
 * uploadFileToAWS pushes the file there. All other files go to the backend as one multipart
 * request. The upload methods use `activity`, so pause or resume must have run before them, or the
 * `!!` throws.
 */
package com.valvovo.merchant.appdata

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import com.google.firebase.analytics.FirebaseAnalytics
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.FileUploadConfig
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.UploadTask
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.fcm.MyFirebaseInstanceIdService
import com.valvovo.merchant.listeners.AWSUploadingProgress
import com.valvovo.merchant.listeners.ImageUploadInterface
import com.valvovo.merchant.loginSignup.LoginSignUpActivity
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseActivity
import com.talreRix.listeners.AWSUploadListener

import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class AppManager {

    /**
     * Set only by pause and resume. It is the context for the REST calls in uploadFile and for the
     * analytics lookup.
     */
    var activity: Activity? = null
        private set

    fun pause(activity: Activity) {
        this.activity = activity
        appStatus = Constants.AppStatus.IN_BACKGROUND
        Log.e(TAG, activity.javaClass.simpleName + ": PAUSED")
    }

    fun resume(activity: Activity) {
        this.activity = activity
        appStatus = Constants.AppStatus.IN_FOREGROUND
        Log.e(TAG, activity.javaClass.simpleName + ": RESUMED")
        // Coming to the foreground clears the app's notifications.
        MyFirebaseInstanceIdService.clearNotification(activity)
    }

    fun getAppStatus(): Constants.AppStatus? {
        return appStatus
    }

    fun uploadFileProgressCallBack(callBack: AWSUploadingProgress?) {
        // Kept in the companion object. Only uploadFileToAWS invokes it, and only once with 100
        // when a video upload finishes, so no partial progress is reported.
        uploadingCallback = callBack
    }

    fun uploadFile(context: Activity, fileUploadConfig: FileUploadConfig, imagePath: String, folder: String, awsUploadListener: AWSUploadListener) {
        // With no connection the listener gets the not-connected message and no request is made.
        if (!Utils.internetCheck(context)) {
            awsUploadListener.onError(context.getString(R.string.not_connected_to_internet_text))
            return
        }
        val file = File(imagePath)
        val fileType = getMimeType(file)
        Log.e("FileType", fileType)
        if (fileType.contains("video")) {
            // The key is folder and file name joined with no separator added, so folder "items/"
            // and "a.mp4" give "items/a.mp4".
            val params = CommonParams.Builder()
                    .add("key", folder + file.name)
                    .build()
            RestClient.getApiInterface(activity!!).uploadVideoAttachment(params.map)
                    .enqueue(object : ResponseResolver<BaseModel>(activity!!, false, true) {

                        override fun success(t: BaseModel?) {
                            val uploadUrl = t!!.uploadVideoUrl
                            // The URL reported to the listener is built locally as bucketUrl +
                            // folder + file name, not taken from the server reply.
                            val awsS3Url = fileUploadConfig.bucketUrl!! + folder
                            uploadFileToAWS(uploadUrl, awsS3Url, file, awsUploadListener)
                        }

                        override fun failure(error: APIError?) {
                            awsUploadListener.onError(error!!.message)
                        }

                    })
        } else {
            // The file goes as the multipart part "file" with its MIME type, and the
            // folder-plus-name key goes as a separate form body. The server's returned url is
            // passed on as is.
            val mFile = RequestBody.create(fileType.toMediaTypeOrNull(), file)

            val attachment = MultipartBody.Part.createFormData("file", file.name, mFile)
            val folderName = RequestBody.create(MultipartBody.FORM, folder + file.name)


            RestClient.getApiInterface(activity!!).uploadAttachment(folderName, attachment)
                    .enqueue(object : ResponseResolver<BaseModel>(activity!!, false, true) {
                        override fun success(t: BaseModel?) {
                            val url = t!!.url
                            awsUploadListener.onUploaded(url)
                        }

                        override fun failure(error: APIError?) {
                            // The server's error is not passed on; the listener always gets the
                            // same fixed message.
                            awsUploadListener.onError(context.getString(R.string.error) + " " + "in upload Aws url.")
                        }
                    })


        }

    }

    private fun uploadFileToAWS(uploadUrl: String?, awsS3Url: String, imageFile: File, awsUploadListener: AWSUploadListener) {

        // UploadTask sends the file to the URL the backend returned. On failure the listener gets
        // the throwable's message, or its toString when there is no message.
        val uploadImage = UploadTask(uploadUrl, null, imageFile, object : ImageUploadInterface {
            override fun failureUpload(throwable: Throwable?) {
                awsUploadListener.onError(throwable?.message ?: throwable.toString())
            }

            override fun sucessfullupload() {
                if (uploadingCallback != null) {
                    uploadingCallback!!.onUploading(100)
                }
                awsUploadListener.onUploaded(awsS3Url + imageFile.name)
            }

        })
        uploadImage.execute()
    }

    fun getMimeType(file: File): String {
        var type: String? = null
        val extension = MimeTypeMap.getFileExtensionFromUrl(file.toString())
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase())
        }
        return type
                ?: "image/*"
    }

    fun uploadingPause(context: Activity, fileUploadConfig: FileUploadConfig) {

        // Builds a TransferUtility from the config's credentials and pauses the transfer held in
        // uploadObserver. uploadObserver must be non-null here.
        val s3 = AmazonS3Client(BasicAWSCredentials(fileUploadConfig.aWSAccessKeyID
                , fileUploadConfig.awsSecretAccessKey))
        val aWSAbtractActivity = WeakReference<Activity>(context)
        val transferUtility = TransferUtility.builder()
                .context(aWSAbtractActivity.get())
                .s3Client(s3)
                .build()
        transferUtility.pause(uploadObserver!!.id)
    }

    /**
     * Builds a name of the form four random letters or digits, then the current milliseconds, "-",
     * a cleaned form of the name with non-alphanumerics removed, and finally the extension
     * including its dot.
     */
    private fun getUniqueFileName(fileName: String): String {
        var file_name = fileName
        var extension = ""

        if (file_name.contains(".")) {
            extension = fileName.substring(file_name.lastIndexOf('.'))
            file_name = file_name.substring(0, file_name.lastIndexOf('.') - 1)
        }
        file_name = file_name.replace("[^a-zA-Z0-9]".toRegex(), "")
        val milis = System.currentTimeMillis()
        val ALPHA_NUMERIC_STRING = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        val builder = StringBuilder()
        var count = 0
        // count runs from 0 to 3, so this loop adds exactly four characters.
        while (count <= 3) {
            val character = (Math.random() * ALPHA_NUMERIC_STRING.length).toInt()
            builder.append(ALPHA_NUMERIC_STRING[character])
            count++
        }
        return "" + builder.toString() + milis + "-" + file_name + extension
    }


    private fun getFirbaseInstance(): FirebaseAnalytics {
        // Created once from the current activity and cached in the companion object, so `activity`
        // must already be set.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.activity!!)
        }
        return mFirebaseAnalytics!!
    }

    private fun isPermissionGranted(activity: Activity?, permission: String): Boolean {
        // activity must be non-null here, or the `!!` throws.
        return ContextCompat.checkSelfPermission(activity!!, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns true only if every entry of [permissions] is granted (false for an empty array)
     */
    fun isPermissionGranted(activity: Activity, permissions: Array<String>): Boolean {
        var isAllPermissionGranted = false
        for (i in permissions.indices) {
            // Stops at the first denied permission, so the result reflects that denial.
            isAllPermissionGranted = ContextCompat.checkSelfPermission(activity, permissions[i]) == PackageManager.PERMISSION_GRANTED
            if (!isAllPermissionGranted)
                break
        }
        return isAllPermissionGranted
    }

    /**
     * set language.
     */
    fun setLanguage(activity: Activity, language: String, localeName: String, saveLocale: Boolean, restartApp: Boolean) {
        if (saveLocale) Dependencies.setLocale(activity, language, localeName)

        var locale: Locale
        // A tag like "en-US" becomes Locale("en", "US"), while "fr" becomes Locale("fr"). Only the
        // first two parts of a split are used.
        if (language.contains("-")) {
            val s = language.split("-")
            locale = Locale(s[0], s[1])
        } else
            locale = Locale(language)

        // Sets both the JVM default locale and the activity's resource configuration. The
        // configuration starts fresh, so only the locale is set on it.
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        activity.resources.updateConfiguration(config,
                activity.resources.displayMetrics)
        // Restarting means sending the user to the login screen with the task cleared. Saved
        // session data is not cleared here.
        if (restartApp) {
            performLogoutAction(activity)
        }
    }

    fun askUserToGrantPermission(activity: Activity, permission: String, explanation: String, code: Int): Boolean {
        return askUserToGrantPermission(activity, arrayOf(permission), explanation, code)
    }

    /**
     * Ask user to grant permission
     * @param activity current activity
     * @param permissions permission to ask user
     * @param explanation explanation to describe, used like if it is already denied by user. then describes to user.
     * @param requestCode request code passed to the permission request.
     * @return boolean, return true if [activity] granted the [permissions]
     */
    fun askUserToGrantPermission(activity: Activity?, permissions: Array<String>, explanation: String?, requestCode: Int): Boolean {

        var sendRequest: String? = null

        // Finds the first permission not yet granted. If every permission is granted, the method
        // returns true without any prompt.
        for (perm in permissions) {
            val isAlreadyGranted = isPermissionGranted(activity, perm)
            if (!isAlreadyGranted) {
                sendRequest = perm
                break
            }
        }

        if (sendRequest == null)
            return true

        val explanationRequired = ActivityCompat.shouldShowRequestPermissionRationale(activity!!, sendRequest)

        Log.e(TAG, "askUserToGrantPermission: explanationRequired($explanationRequired): $sendRequest")

        // When a rationale is due, only a toast is shown and nothing is requested. Otherwise the
        // whole array is requested, not just the missing entry. Both branches return false, so the
        // caller must wait for the permission result.
        if (explanationRequired) {
            Utils.showToast(activity, explanation
                    ?: activity.getString(R.string.please_grant_permission))
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
        }

        return false
    }

    /**
     * Synchronized on this instance, but that only covers starting the request; the callbacks run
     * later.
     */
    @Synchronized
    fun logoutCallback(activity: Activity) {
        // activity must be a BaseActivity, because its header values go with the logout request.
        // On failure the toast is shown and the stored session is left untouched.
        RestClient.getApiInterface(activity).logOut((activity as BaseActivity).headerValues)
                .enqueue(object : ResponseResolver<BaseModel>(activity, true, true) {
                    override fun success(userData: BaseModel) {
                        invalidateSession(activity, false)
                    }

                    override fun failure(error: APIError) {
                        Utils.showToast(activity, error.message, Toast.LENGTH_SHORT)
                    }
                })
    }

    /**
     * Clears the saved session and sends the user back to login.
     * @param isSessionExpired true if session is expired.
     */
    fun invalidateSession(activity: Activity, isSessionExpired: Boolean) {
        // Stored credentials are overwritten first, so the user is logged out even if the login
        // screen is never shown.
        performPreLogoutAction(activity)
        if (isSessionExpired)
            showLogoutMessageToUser(activity)
        else
            performLogoutAction(activity)

    }

    /**
     * Perform logout action
     */
    private fun performLogoutAction(activity: Activity) {
        val intent = Intent(activity.applicationContext, LoginSignUpActivity::class.java)
        // Clearing the task stops Back from returning to screens that were open while logged in.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
        activity.finish();
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
    }

    /**
     * Show user already logged out
     */
    private fun showLogoutMessageToUser(activity: Activity) {
        // Already on the login screen, so no toast is shown and no restart happens.
        if (activity is LoginSignUpActivity)
            return
        Utils.showToast(activity, activity.getString(R.string.please_re_login_session_expired), Toast.LENGTH_SHORT)
        performLogoutAction(activity)
    }

    fun performPreLogoutAction(activity: Activity) {
        // Overwrites the person id, hippo id and session token with blank values, and replaces the
        // customer info with a new default CustomerModel.
        Dependencies.savePersonId(activity, "")
        Dependencies.saveHippoId(activity, "")
        Dependencies.saveSessionToken(activity, "")
        val customerModel = CustomerModel()
        Dependencies.saveCustomerInfo(activity, customerModel)
    }

    companion object {

        private var TAG = "AppManager"
        private var appStatus: Constants.AppStatus? = null
        private var appManager: AppManager? = null
        private var mFirebaseAnalytics: FirebaseAnalytics? = null
        /**
         * Shared with uploadingPause, which reads uploadObserver but does not set it.
         */
        var uploadingCallback: AWSUploadingProgress? = null
        var uploadObserver: TransferObserver? = null

        /**
         * getInstance and instance return the same object, which is created on first access and
         * reused after that.
         */
        fun getInstance() = instance

        /**
         * get [appManager] instance
         */
        @get:JvmName("instance")
        val instance: AppManager
            get() {
                if (appManager == null) {
                    appManager = AppManager()
                }
                return appManager!!
            }
    }

}

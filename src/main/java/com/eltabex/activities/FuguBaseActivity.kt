package com.eltabex.activities

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.eltabex.HippoConfig
import com.eltabex.R
import com.eltabex.database.CommonData
import com.eltabex.datastructure.FuguAppConstant
import com.eltabex.dialogs.DialogPop
import com.eltabex.helper.VersionUpdate
import com.eltabex.utils.filePicker.Prefs
import com.eltabex.utils.filePicker.UploadingService

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.lang.reflect.Type

/**
 * Base for the app's screens: wraps the context through ViewPump, closes on the home arrow and
 * restarts pending uploads. Subclasses may supply the drawer view, update prompt and result
 * handling.
 */
abstract class FuguBaseActivity : AppCompatActivity(), FuguAppConstant {

    private var toolbar: Toolbar? = null
    internal var dialogPop: DialogPop? = null
    /**
     * Gson needs this reflected type to rebuild the saved upload queue as a list, because generic
     * type arguments are erased at runtime.
     */
    var fileuploadType: Type = object : TypeToken<ArrayList<Any>>() {}.type
    lateinit var drawerView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    fun getToolbar(): Toolbar? {
        return this.toolbar
    }

    /**
     * Restarts the upload service only when it is not already running and the saved queue holds at
     * least one entry. A missing or empty saved string gives null, so nothing starts.
     */
    fun checkAutoUpload() {

        if (!isMyServiceRunning(UploadingService::class.java)) {
            val arrData = Gson().fromJson<ArrayList<Any>>(
                Prefs.with(this).getString(
                    "pref_upload_data",
                    ""
                ), fileuploadType
            )
            if (arrData != null && arrData.isNotEmpty()) {
                val startServiceIntent = Intent(baseContext, UploadingService::class.java)
                startServiceIntent.action = "start"
                // From Android O on, a background-started service must be started as a foreground
                // service; older versions use a plain start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    startForegroundService(startServiceIntent)
                else
                    startService(startServiceIntent)
            }

        }
    }

    /**
     * Matches by class name across every running service the system reports, with no limit on how
     * many are listed.
     */
    fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }


    fun setToolbar() {
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        // Throws if the toolbar did not become the action bar. The title is hidden so a layout
        // title view can be used in its place.
        actionBar!!.setDisplayShowTitleEnabled(false)
    }

    fun updateToolbar(toolbar: Toolbar, title: String) {
        val toolbarTitle = toolbar.findViewById<TextView>(R.id.tv_toolbar_name)
        toolbarTitle.text = title

    }

    /**
     * Clears the built-in title and writes the text into the toolbar's tv_toolbar_name view, which
     * the toolbar layout must contain.
     */
    fun setToolbar(toolbar: Toolbar, title: String): androidx.appcompat.app.ActionBar? {
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.title = ""
        }
        val toolbarTitle = toolbar.findViewById<TextView>(R.id.tv_toolbar_name)
        toolbarTitle.text = title

        return supportActionBar
    }

    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Returns 0 if the package's own info cannot be found.
     */
    fun getAppVersion(): Int {
        try {
            return this.packageManager.getPackageInfo(packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return 0
    }

    /**
     * Example: versionName "2.3" gives "v2.3"; a lookup failure gives an empty string.
     */
    fun getAppVersionName(): String {
        try {
            return "v" + this.packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return ""
    }

    fun showErrorMessage(errorMessage: String, positiveButtonText: String) {
        showErrorMessage(errorMessage, positiveButtonText, false)
    }

    fun showErrorMessage(
            errorMessage: String,
            positiveButtonText: String,
            isFinish: Boolean
    ) {
        // Posted to the UI thread so it can be called from network callbacks. When isFinish is
        // true, the screen closes once the button is pressed.
        runOnUiThread {
            AlertDialog.Builder(this)
                    .setMessage(errorMessage)
                    .setPositiveButton(positiveButtonText) { dialog, _ ->
                        dialog.dismiss()
                        if (isFinish) finish()
                    }
                    .show()
        }
    }

    // True when a newer version exists and the update prompt is due again
    private fun isEnabled(): Boolean {
        val versionInfo: VersionUpdate? = CommonData.getVersionInfo()
        if (versionInfo != null && HippoConfig.getInstance().attributes.versionCode < versionInfo.version) {
            // Due when the stored version differs from the last one prompted, or when it is the
            // same version, an interval in minutes is set and that long has passed. Example:
            // interval 30 means more than 1,800,000 ms since lastShown.
            if ((HippoConfig.getInstance().attributes.versionCode < versionInfo.version
                            && versionInfo.lastVersion != versionInfo.version)
                    || (versionInfo.lastVersion == versionInfo.version && versionInfo.interval > 0L
                            && System.currentTimeMillis() - versionInfo.lastShown > versionInfo.interval * 60 * 1000)) {
                return true
            }
        }
        return false
    }


    fun setDrawerLayout(view: View) {
        drawerView = view
    }

    open fun getDrawerLayout(): View = drawerView
    open fun updateOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            APP_UPDATE_REQUEST_CODE -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                    }
                    else -> {
                        // Update was not completed
                        if (CommonData.getInstallType() == 1) {
                            finishAffinity() // Force exit the app
                        }
                    }
                }
            }
        }
    }

    open fun showUpdate(flag: Boolean) {}

    companion object {
        private const val APP_UPDATE_REQUEST_CODE = 1991
    }

}

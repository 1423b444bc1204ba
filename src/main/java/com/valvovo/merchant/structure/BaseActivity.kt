/*
 * Base activity that the app's screens extend, bundling lifecycle bookkeeping, permission
 * handling, fragment transactions, keyboard and drawable helpers, image placeholders and request
 * headers. onCreate and onResume report the activity to AppManager, and onPause reports it again
 * before the framework pauses it. checkPermissions stores the caller's code and callback in shared
 * fields and always asks the system with code 99, so onRequestPermissionsResult can route the
 * outcome back under the caller's own code. Saved customer data flows through saveProfileInfo into
 * Utils storage and into the label fields of the stored AppConfig.
 */
package com.valvovo.merchant.structure

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.eltabex.utils.ColorPicker.ColorGenerator
import com.eltabex.utils.ColorPicker.TextDrawable
import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.Module.AppConfig.FeedPostData
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DeeplinkingUtils
import com.valvovo.merchant.Utility.SelectImageUtils
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.APIFieldKeys
import com.valvovo.merchant.appdata.AppManager
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.appdata.Keys.COLOR
import com.valvovo.merchant.dialog.LocationPermissionDialog
import com.valvovo.merchant.listeners.PermCallback
import com.valvovo.merchant.loginSignup.LoginSignUpActivity
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.service.AddressFetchService
import com.talreRix.models.CustomerDetail.CustomerProfileData

import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.paperdb.Paper

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

open class BaseActivity : AppCompatActivity(), Keys, APIFieldKeys {
    /**
     * Simple class name of the runtime subclass, so each screen gets its own value.
     */
    val TAG: String = javaClass.simpleName
    /**
     * Caller's request code from the latest checkPermissions call, handed back to the callback
     * because the system request itself always uses 99.
     */
    private var reqCode = 0
    /**
     * Overwritten by every checkPermissions call, so only the most recent caller hears the result.
     */
    var permCallback: PermCallback? = null
    var mActivity: Activity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // onResume also calls resume, so on first launch AppManager receives resume twice for the
        // same activity.
        getAppManager().resume(this)
        // Paper storage is initialised here, before subclasses reach their own onCreate code that
        // may read or write it.
        Paper.init(this)
        // With 0 the layoutRes > 0 check fails, so no content view is set here and subclasses set
        // their own.
        init(0)
        render(savedInstanceState)
        // Replaces all other system UI flags with the light-status-bar flag, giving dark status
        // bar icons.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    override fun attachBaseContext(newBase: Context) {
        try {
            // ViewPump wraps the context so inflation can be intercepted; if wrapping throws, the
            // unwrapped context is attached so the activity still starts.
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
        } catch (ignored: Exception) {
            super.attachBaseContext(newBase)
        }
    }

    /**
     * @param screenName : like "CelebrityScreen"
     */
    fun addFirebaseEveny(screenName: String) {
        val firebaseAnalytics: FirebaseAnalytics =
            FirebaseAnalytics.getInstance(this@BaseActivity)
        // Reports screenName as the current Analytics screen; null keeps the default screen class.
        firebaseAnalytics.setCurrentScreen(this@BaseActivity, screenName, null /* class override */);

    }

    /**
     * Extension usable on any view inside subclasses; it hides the soft keyboard tied to this
     * view's window token.
     */
    fun View.hideKeyboard() {
        val imm =
            context.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    private fun setStatusBarColor() {
        val window: Window = this@BaseActivity.getWindow()

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Sets a white status bar; clearing translucency and enabling system bar backgrounds first
        // is needed for the colour to be drawn.
        window.setStatusBarColor(
            this@BaseActivity.getColor(
                R.color.white
            )
        )
    }

    /**
     * Walks the view tree depth first; each non-EditText view gets a touch listener that returns
     * false, so touches are not consumed and still reach the view's normal handling.
     */
    fun setupUI(view: View, context: Context) {
        if (view !is EditText) {
            view.setOnTouchListener { _, _ -> false }
        }
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                val innerView = view.getChildAt(index)
                setupUI(innerView, context)
            }
        }
    }

    fun shareFeedpost(feedPost: FeedPostData) {
        // Null or empty imageUrls passes an empty string as the image argument, otherwise the
        // first URL; a null authorName or description throws a NullPointerException from the !!
        // operator.
        if (feedPost?.imageUrls.isNullOrEmpty())
            DeeplinkingUtils.getInstance(this)!!.createDynamicLinkPost(
                feedPost.feedId.toString(),
                feedPost.authorName!!,
                feedPost.description!!,
                ""
            )
        else
            DeeplinkingUtils.getInstance(this)!!.createDynamicLinkPost(
                feedPost.feedId.toString(),
                feedPost.authorName!!,
                feedPost.description!!,
                feedPost.imageUrls?.get(0)!!
            )
    }

    fun hideSoftKeyboard(activity: Activity) {
        try {

            val inputMethodManager = activity.getSystemService(
                AppCompatActivity.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            // With no focused view, currentFocus!! throws, and the catch below swallows it after
            // printing the stack trace.
            inputMethodManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun init(layoutRes: Int) {
        if (layoutRes > 0) setContentView(layoutRes)
    }

    override fun onResume() {
        super.onResume()
        getAppManager().resume(this)
    }

    private fun getAppManager(): AppManager {
        return AppManager.getInstance()
    }

    override fun onPause() {
        // Reported before super.onPause, the reverse of onResume, which reports after
        // super.onResume.
        getAppManager().pause(this)
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Empty hook called from onCreate with the saved state.
     */
    private fun render(savedInstanceState: Bundle?) {}
    /**
     * Copies customer fields into a CustomerProfileData, then saves the full model through Utils
     * and refreshes the label config from it.
     */
    fun saveProfileInfo(customerModel: CustomerModel) {
        val customerProfileData = CustomerProfileData()
        customerProfileData.id = customerModel.data?.id?.toString()
        customerProfileData.personId = customerModel.data?.personId
        customerProfileData.communityId = customerModel.data?.communityId
        customerProfileData.email = customerModel.data?.email
        customerProfileData.givenName = customerModel.data?.givenName
        customerProfileData.image = customerModel.data?.image
        customerProfileData.emailStatus = "accepted"

        Utils.saveCustomerInfo(this, customerModel)
        updateLabelConfig(customerModel)

    }


    fun showLoginDialog(activity: Activity) {
        val bundle = Bundle()
        // Both flags are read by LoginSignUpActivity; the result comes back through
        // onActivityResult with request code 9.
        bundle.putBoolean("is_back_sm_screen", true)
        bundle.putBoolean("is_from_sign_up", true)
        Transition.transitForResult(
            activity, LoginSignUpActivity::class.java,
            9, bundle, false
        )
    }

    fun addFragmentToActivity(
        manager: FragmentManager,
        fragment: Fragment, frameId: Int
    ) {
        val transaction = manager.beginTransaction()
        transaction.add(frameId, fragment)
        // commit schedules the transaction rather than running it at once, and the fragment is
        // added next to any already in frameId.
        transaction.commit()
    }

    fun replaceFragmentToActivity(
        manager: FragmentManager,
        fragment: Fragment, frameId: Int
    ) {
        val transaction = manager.beginTransaction()
        // Removes every fragment currently in frameId before adding the new one.
        transaction.replace(frameId, fragment)
        transaction.commit()
    }

    /**
     * Property view of getHeaderValues; each read builds a new map with the current session and
     * FCM tokens.
     */
    @get:JvmName("headerValues")
    val headerValues get() = getHeaderValues()

    fun getHeaderValues(): HashMap<String, String> {
        return CommonParams.Builder()
            .add("SESSIONTOKEN", Dependencies.getSessionToken(this))
            .add("DEVICETYPE", "ANDROID")
            .add("DEVICETOKEN", Dependencies.getFcmToken(this))
            .add("LOCALE", Locale.getDefault().language)
            .build().map
    }

    /**
     * Returns true only when every permission in perms is already granted; otherwise it requests
     * just the missing ones and returns false, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    fun checkPermissions(perms: Array<String>, requestCode: Int, permCallback: PermCallback) :Boolean{
        this.permCallback = permCallback
        reqCode = requestCode
        var flag = true
        val list: MutableList<String> = ArrayList()
        for (i in perms.indices) {
            val currentPerm = perms[i]
            if (ContextCompat.checkSelfPermission(
                    this,
                    currentPerm
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                list.add(currentPerm)
                flag = false
            }
        }
        if (!flag) {
            val perArray = arrayOfNulls<String>(list.size)
            for (i in list.indices) {
                perArray[i] = list[i]
            }
            // Fixed code 99 is what onRequestPermissionsResult matches on; the caller's
            // requestCode is kept in reqCode instead.
            ActivityCompat.requestPermissions(this, perArray, 99)
        }
        return flag
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        when (requestCode) {
            99 -> {
                // Stays false for an empty grantResults array, which is reported as denied.
                var hasPermission = false
                // The loop stops at the first denial with hasPermission false, so, e.g., [GRANTED,
                // DENIED, GRANTED] shows one toast and calls permDenied; all-granted results call
                // permGranted.
                for (`val` in grantResults) {
                    if (`val` == PackageManager.PERMISSION_DENIED) {
                        hasPermission = false
                    } else {
                        hasPermission = true
                    }
                    if (`val` == PackageManager.PERMISSION_DENIED) {
                        showToast(getString(R.string.not_sufficient_permissions) + "Nutri Pal - Coach")
                        break
                    }
                }
                if (permCallback != null) {
                    if (hasPermission) {
                        permCallback!!.permGranted(reqCode)
                    } else {
                        permCallback!!.permDenied(reqCode)
                    }
                }
            }
        }
    }

    fun showToast(msg: String) {
        // Uses the application context so the toast does not hold a reference to this activity.
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is also passed to SelectImageUtils, so image-picker results reach it from
        // any subclass.
        SelectImageUtils.activityResult(requestCode, resultCode, data)
    }

    fun startAddressService() {
        val intent = Intent(this, AddressFetchService::class.java)
        // isAllowPermission returns true when a permission is not granted, so the dialog appears
        // if either location permission is missing, and the service starts only after its isAllow
        // callback.
        if (isAllowPermission(Manifest.permission.ACCESS_COARSE_LOCATION) && isAllowPermission(
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {

            val dialog = LocationPermissionDialog(this, object : LocationPermissionDialog.LocationPremCallBack {
                override fun isAllow() {
                    startService(intent)
                }
            })
            dialog.show(supportFragmentManager, "")

        } else {
            startService(intent)
        }
    }

    private fun isAllowPermission(permission: String): Boolean {
        val result: Int = ContextCompat.checkSelfPermission(this, permission)
        // True means the permission is not granted.
        return result != PackageManager.PERMISSION_GRANTED
    }


    fun getUriFromPath(path: String): Uri {
        // The authority must match a FileProvider declared in the manifest, and a path outside its
        // configured roots makes getUriForFile throw IllegalArgumentException.
        return FileProvider.getUriForFile(this, "com.dietbuddy.expert.provider", File(path))
    }

    fun setTintedCompoundDrawable(textView: TextView, drawableRes: Int, tintRes: Int) {
        val drawable = ContextCompat.getDrawable(this, drawableRes)
        val tintedDrawable = Utils.tintDrawable(drawable!!, ContextCompat.getColor(this, tintRes))
        textView.setCompoundDrawablesWithIntrinsicBounds(null, tintedDrawable, null, null)
        // Drawable on top with a 12 pixel gap, not dp, so the gap looks smaller on denser screens.
        textView.compoundDrawablePadding = 12

    }
    fun setTintedCompoundDrawableLeft(textView: TextView, drawableRes: Int, tintRes: Int) {
        val drawable = ContextCompat.getDrawable(this, drawableRes)
        val tintedDrawable = Utils.tintDrawable(drawable!!, ContextCompat.getColor(this, tintRes))
        textView.setCompoundDrawablesWithIntrinsicBounds(tintedDrawable, null, null, null)
        // Same as the top variant but places the drawable on the left with a 15 pixel gap.
        textView.compoundDrawablePadding = 15

    }
    fun getRequestOptions(name: String, size: Int): RequestOptions {
        var pixel = 13f
        // Converts 13 dp to pixels for the corner radius, e.g. 26 px at density 2.0 after
        // rounding.
        val mTextSizePixel = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            pixel,
            resources.displayMetrics
        )
        var nameThumb: String? = ""
        nameThumb = name.toString().trim { it <= ' ' }
        val generator: ColorGenerator = ColorGenerator.MATERIAL
        //for optimization code. color will pick only one time
        if (COLOR.colorCode == 0) {
            COLOR.colorCode = generator.randomColor
        }
        // Builds a rounded rectangle holding the whole trimmed, upper-cased name, with font size
        // size + 50.
        val drawable = TextDrawable.builder()
            .beginConfig()
            .fontSize(size + 50)
            .endConfig()
            .buildRoundRect(
                "" + nameThumb.uppercase(Locale.getDefault()),
                COLOR.colorCode,
                Math.round(mTextSizePixel)
            )
        val options: RequestOptions = RequestOptions()
            .circleCrop()
            .priority(Priority.HIGH)
            .transform(CircleCrop())
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
        // The same text drawable shows while loading and when loading fails.
        options.placeholder(drawable)
        options.error(drawable)
        return options
    }

    /**
     * Copies seven label strings from the customer data into the stored AppConfig and saves it
     * back; null data throws a NullPointerException at the first !!.
     */
    fun updateLabelConfig(customerData: CustomerModel) {
        val config: AppConfig = Dependencies.getConfig(this)
        config.consultLabel = customerData.data!!.consultLabel
        config.postsLabel = customerData.data!!.postsLabel
        config.postLabel = customerData.data!!.postLabel
        config.courseSLabel = customerData.data!!.courseSLabel
        config.courseLabel = customerData.data!!.courseLabel
        config.lessonLabel = customerData.data!!.lessonLabel
        config.enrollLabel = customerData.data!!.enrollLabel
        Dependencies.saveConfig(this, config)

    }
}

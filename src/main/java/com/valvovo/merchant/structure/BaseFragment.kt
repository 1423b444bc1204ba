/*
 * Supplies a base fragment with shared navigation, networking, dialog and file helpers for the
 * screens that extend it. It must live inside a BaseActivity: onCreate casts the host and stores
 * it in baseActivity, and the helpers dereference baseActivity or activity with !!, so they must
 * run after onCreate and while the fragment is attached. Network helpers read session and device
 * headers from headerValues and send requests through RestClient. Their ResponseResolver callbacks
 * show errors as toasts or finish the host with a result. The transaction helpers share one set of
 * slide animations, and the file helpers split URLs into names and extensions and map extensions
 * to view-type codes.
 */
package com.valvovo.merchant.structure

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.easyfilepicker.activity.VideoPickActivity
import com.eltabex.HippoConfig
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Log
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.WebViewActivity
import com.valvovo.merchant.appdata.AppManager
import com.valvovo.merchant.appdata.Codes
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.listeners.DialogButtonCallBack
import com.valvovo.merchant.postListing.PostListingData
import com.valvovo.merchant.profile.DialogBottomSheetFragment
import com.valvovo.merchant.profile.OtherProfileScreenActivity
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient

import java.io.File
import java.util.HashMap
import java.util.Random

import org.json.JSONArray
import org.json.JSONObject

/**
 * Open so screens can inherit it; implementing View.OnClickListener lets subclasses register this
 * fragment as a click listener and override onClick.
 */
open class BaseFragment : Fragment(), View.OnClickListener {

    /**
     * Holds one color taken from R.array.androidcolors; 0 means none has been chosen yet, and
     * onCreate picks one only while it is 0.
     */
    private var randomAndroidColor: Int = 0
    @JvmField var baseActivity: BaseActivity? = null
    /**
     * Request code that showChooseAppDialog uses for camera capture; it defaults to 30 and can be
     * changed through the setter, so onActivityResult can tell it apart from the gallery code 512.
     */
    @JvmField protected var REQUEST_VIDEO_CAPTURE = 30

    /**
     * These explicit accessors give callers get and set methods for fields that are otherwise
     * exposed directly through JvmField.
     */
    fun getREQUEST_VIDEO_CAPTURE(): Int {
        return REQUEST_VIDEO_CAPTURE
    }

    fun setREQUEST_VIDEO_CAPTURE(REQUEST_VIDEO_CAPTURE: Int) {
        this.REQUEST_VIDEO_CAPTURE = REQUEST_VIDEO_CAPTURE
    }

    fun getRandomAndroidColor(): Int {
        return randomAndroidColor
    }

    fun setRandomAndroidColor(randomAndroidColor: Int) {
        this.randomAndroidColor = randomAndroidColor
    }

    fun getBaseActivity(): BaseActivity? {
        return baseActivity
    }

    fun setBaseActivity(baseActivity: BaseActivity?) {
        this.baseActivity = baseActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The as cast throws ClassCastException when the host is not a BaseActivity, so this
        // fragment can only be hosted by one.
        baseActivity = activity as BaseActivity
        // The check on 0 keeps any color already set through setRandomAndroidColor. nextInt(size)
        // gives an index from 0 to size minus 1, for example 0 to 9 for ten colors.
        if (randomAndroidColor == 0) {
            val ANDROID_COLOR = resources.getIntArray(R.array.androidcolors)
            randomAndroidColor = ANDROID_COLOR[Random().nextInt(ANDROID_COLOR.size)]
        }
    }


    fun openWorkingHoursScreen() {
        val bundle = Bundle()
        // The profileScreenOpen extra carries the WORKING_HOURS screen type in the bundle handed
        // to OtherProfileScreenActivity.
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.WORKING_HOURS)
        Transition.startActivity(baseActivity!!, OtherProfileScreenActivity::class.java, bundle, false)
    }

    /**
     * Empty by default; subclasses that register this fragment as a listener override it to handle
     * their own views.
     */
    override fun onClick(v: View?) {

    }

    fun addFragment(fragment: Fragment, frameId: Int) {
        // Adds the fragment over whatever is already in frameId without a back stack entry, so
        // Back does not remove it.
        val fragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.right_in, R.anim.right_out)
        fragmentTransaction.add(frameId, fragment)
        fragmentTransaction.commit()
    }

    /**
     * Uses the same animations as addFragment, but the transaction is recorded under the
     * fragment's class name, so Back pops it and popBackStack can target it by that name.
     */
    fun addFragmentToBackStack(fragment: Fragment, frameId: Int) {
        val fragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.right_in, R.anim.right_out)
        fragmentTransaction.add(frameId, fragment).addToBackStack(fragment.javaClass.name)
        fragmentTransaction.commit()
    }

    // isBackStack is ignored; the fragment is always added to the back stack
    fun replaceFragment(fragment: Fragment, frameId: Int, isBackStack: Boolean) {
        val fragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.right_in, R.anim.right_out)
        fragmentTransaction.add(frameId, fragment).addToBackStack(fragment.javaClass.name)
        fragmentTransaction.commit()
    }

    /**
     * replace removes the fragments currently in frameId before adding this one; because of the
     * back stack entry, Back reverses that and restores them.
     */
    fun replaceFragmentToBackStack(fragment: Fragment, frameId: Int) {
        val fragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.right_in, R.anim.right_out)
        fragmentTransaction.replace(frameId, fragment).addToBackStack(fragment.javaClass.name)
        fragmentTransaction.addToBackStack(fragment.javaClass.name)
        fragmentTransaction.commit()
    }

    /**
     * Runs the same transaction as addFragment: the fragment is added into frameId with no back
     * stack entry.
     */
    fun replaceFragmentWithOutBackStack(fragment: Fragment, frameId: Int) {
        val fragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.right_in, R.anim.right_out)
        fragmentTransaction.add(frameId, fragment)
        fragmentTransaction.commit()
    }

    /**
     * Both this function and the property getter are exposed; the JvmName annotation gives the
     * getter the JVM name headerValues, so it does not clash with this getHeaderValues.
     */
    fun getHeaderValues() = headerValues

    @get:JvmName("headerValues")
    val headerValues: HashMap<String, String>
        get() {
            // Built fresh on every read, so a session token, FCM token or locale that changed
            // since the last call is picked up; every Dependencies call needs an attached fragment
            // because of activity!!.
            val commonParams = CommonParams.Builder()
            commonParams.add("SESSIONTOKEN", Dependencies.getSessionToken(activity!!))
            commonParams.add("DEVICETYPE", "ANDROID")
            commonParams.add("DEVICETOKEN", Dependencies.getFcmToken(activity!!))
            commonParams.add("LOCALE", Dependencies.getLocale(activity!!))
            commonParams.add("DEVICE_INFO", deiceInfo)
            return commonParams.build().map
        }

    private val deiceInfo: String
        get() {

            // The result looks like "Android : 13/Device : <manufacturer>/Model : <model>/API
            // Level : 33", with the pieces joined by slashes and no trailing separator.
            var osInfo = "Android : " + Build.VERSION.RELEASE
            osInfo += "/Device : " + Build.MANUFACTURER
            osInfo += "/Model : " + Build.MODEL
            osInfo += "/API Level : " + Build.VERSION.SDK
            return osInfo
        }

    fun showToast(msg: String) {
        // Uses baseActivity as the context, so it relies on onCreate having set it.
        Toast.makeText(baseActivity, msg, Toast.LENGTH_SHORT).show()
    }

    fun goToCalenderEnalble(view: View) {
        // When the config has the calendar disabled, no request is sent; instead a toast is
        // positioned relative to the view that was passed in.
        if (Dependencies.getConfig(baseActivity!!).googleCalendarEnabled) {
            RestClient.getApiInterface(this.activity!!).googleCalenderConnected(headerValues)
                .enqueue(object : ResponseResolver<BaseModel>(this.activity!! as Activity, true, true) {
                    override fun success(baseModel: BaseModel) {
                        // The URL is the configured domain string with the returned calendarLink
                        // appended as is; no separator is inserted between them.
                        val domain = Dependencies.getConfig(baseActivity!!).domainString
                        val intent = Intent(getBaseActivity(), WebViewActivity::class.java)
                        intent.putExtra("url_webview", domain + baseModel.calendarLink)
                        intent.putExtra("header_webview", getString(R.string.connect))
                        intent.putExtra("isTNC", false)
                        // The web view is started from the activity, not from the fragment, so its
                        // result with request code OPEN_CANLENDER_CONNECTION goes to the activity's onActivityResult.
                        getBaseActivity()!!.startActivityForResult(intent, Codes.Request.OPEN_CANLENDER_CONNECTION)
                        // Called right after the activity starts, so its slide-in animation
                        // replaces the default transition.
                        getBaseActivity()!!.overridePendingTransition(R.anim.right_in, R.anim.left_out)
                    }

                    override fun failure(error: APIError) {
                        showToast(error.message)
                    }
                })
        } else Utils.positionToast(context!!, getString(R.string.admin_hasnt_set_google_calendar_yet), view, activity!!.window)
    }

    /**
     * Only the session id is sent as a parameter; success is only logged, while failure is logged
     * and shown as a toast.
     */
    fun markExpertJoinApi(sessionId: String) {
        val commonParams = CommonParams.Builder().add("session_id", sessionId).build()
        RestClient.getApiInterface(activity!!).markExpertEntry(commonParams.map, headerValues)
            .enqueue(object : ResponseResolver<BaseModel>(activity!! as Activity, false, true) {
                override fun success(baseModel: BaseModel) {
                    Log.e("success", "----markExpertEntry success")

                }

                override fun failure(error: APIError) {
                    Log.e("markExpertEntry", "----markExpertEntry  error")
                    showToast(error.message)
                }
            })
    }

    fun logoutDialog() {
        // The sheet is shown through childFragmentManager, so it belongs to this fragment. Each
        // callback dismisses the dialog itself, and confirming runs the Hippo logout before
        // AppManager.logoutCallback.
        val dialogBottomSheetFragment = DialogBottomSheetFragment(getString(R.string.are_you_sure_you_want), getString(R.string.no), getString(R.string.yes_text), object : DialogButtonCallBack {
            override fun onSubmit(dialogFragment: Dialog?) {
                dialogFragment!!.dismiss()
                HippoConfig.getInstance().logoutHippo(activity!! as Activity)
                AppManager.getInstance().logoutCallback(activity!! as Activity)

            }

            override fun onCancel(dialogFragment: Dialog?) {
                dialogFragment!!.dismiss()
            }
        }, "")
        dialogBottomSheetFragment.show(childFragmentManager, "")
    }

    /**
     * Builds the listing JSON from postListingData and sends it to editListing when isEditListing
     * is set, or to postListing otherwise. On success both branches finish the host with RESULT_OK
     * and an intent carrying the server message and action 12.
     */
    fun postListingApi(validationCustomeFields: JSONObject, postListingData: PostListingData) {

        val location = JSONObject()
        val datetimePrice = JSONObject()
        val videoArray = JSONArray()
        val imageArray = JSONArray()
        val slotArray = JSONArray()
        val listing = JSONObject()

        listing.put("inventory_enabled", false)
        listing.put("available_quantity", "")
        listing.put("title", postListingData.listingTitle)
        listing.put("specialization", postListingData.specialization)
        listing.put("description", postListingData.deescriptionContent)
        listing.put("category_id", postListingData.categoryID)
        listing.put("listing_shape_id", postListingData.listingShapeCategoryID)
        // demo_enabled is written only when the config enables demo listings; when the trial is
        // off, trialDuration is reset to 0 so demo_duration goes out as 0. If demo listings are
        // disabled, the key is omitted and trialDuration is sent unchanged.
        if (Dependencies.getConfig(baseActivity!!).demoListingEnabled){
        if (postListingData.isTrailEnable)listing.put("demo_enabled", 1)
        else {
            listing.put("demo_enabled", 0)
            postListingData.trialDuration = 0
        }
        }
        if (postListingData.onlineSwitich)listing.put("pre_payment_enabled", 1)
        else {
            listing.put("pre_payment_enabled", 0)
        }
        // With custom slot pricing, the flat price is sent empty and each slot becomes one object
        // in custom_slot_pricings, so customPriceSlotList must be non-null. Otherwise slotArray
        // stays empty but is still sent.
        if (postListingData.customPriceSlot) {
            listing.put("price", "")
            listing.put("custom_slot_pricing_enabled", 1)
            for (i in postListingData.customPriceSlotList!!.indices) {
                val slotObject = JSONObject()
                slotObject.put("price", (postListingData.customPriceSlotList!![i]).price)
                slotObject.put("enabled", (postListingData.customPriceSlotList!![i]).enabled)
                slotObject.put("slot_interval", (postListingData.customPriceSlotList!![i]).slotInterval)
                slotArray.put(slotObject)
            }
        } else {
            listing.put("custom_slot_pricing_enabled", 0)
        }

        // Videos and thumbnails are paired by index, so videoThumbnailList needs at least as many
        // entries as videoList or get(i) throws; for example, two videos need thumbnails at
        // indices 0 and 1.
        for (i in postListingData.videoList!!.indices) {
            var videoobject = JSONObject()
            videoobject.put("video_url", postListingData.videoList!!.get(i))
            videoobject.put("thumbnail_url", postListingData.videoThumbnailList!!.get(i))
            videoArray.put(videoobject)
        }
        // The location is attached only when the config keeps the map; with mapRemoved set,
        // origin_loc_attributes is left out of the listing entirely.
        if (!(Dependencies.getConfig(baseActivity!!).mapRemoved)) {
            location.put("address", postListingData.location.address)
            location.put("google_address", postListingData.location.googleAddress)
            location.put("latitude", postListingData.location.latitude)
            location.put("longitude", postListingData.location.longitude)
            listing.put("origin_loc_attributes", location)
        }
        if (postListingData.isEditListing) {
            for (i in postListingData.imageList!!.indices) {
                val jObjectImage = JSONObject()
                jObjectImage.put("path", postListingData.imageList!![i])
                // imageIdList is read at the same index as imageList, so it needs at least as many
                // entries. An id of 0 is sent as an empty string, and any other id as its decimal
                // text, for example 42 becomes "42".
                if (postListingData.imageIdList!![i] != 0) {
                    jObjectImage.put("id", (postListingData.imageIdList!![i]).toString())
                } else {
                    jObjectImage.put("id", "")
                }
                imageArray.put(jObjectImage)
            }
            // The edit request fills the builder with addObj and sends objMap, while the create
            // branch uses add and map. Only the edit request carries the community id, session
            // token, person id and listing id as parameters.
            val fParams = CommonParams.Builder()
            fParams.addObj("community_id", Keys.DeviceConst.COMMUNITY_ID)
            fParams.addObj("session_token", Dependencies.getSessionToken(baseActivity!!))
            fParams.addObj("demo_duration", postListingData.trialDuration.toString())
            fParams.addObj("person_id", Dependencies.getPersonID(baseActivity!!))
            fParams.addObj("listing", listing)
            fParams.addObj("custom_fields", validationCustomeFields)
            fParams.addObj("datetime_price", datetimePrice)
            fParams.addObj("listing_images", imageArray)
            fParams.addObj("custom_slot_pricings", slotArray)
            fParams.addObj("listing_videos", videoArray)
            // In edit mode both productDescription and its listingId must be non-null, or the !!
            // throws before any request is sent.
            fParams.addObj("listing_id", (postListingData.productDescription!!.listingId!!).toString())
            fParams.addObj("listing_avl_timezone", Utils.getCurrentTimezoneOffset())
            fParams.build()
            Log.e("param==", "" + fParams.map)
            RestClient.getApiInterface(baseActivity!!).editListing(fParams.objMap, headerValues)
                .enqueue(object : ResponseResolver<BaseModel>(getBaseActivity()!!, true, true) {
                    override fun success(baseModel: BaseModel?) {
                        android.util.Log.d("Success", baseModel.toString())
                        showToast(Dependencies.getConfig(getBaseActivity()!!).listingLabel + " " + getString(R.string.updated_successfully))
                        val intent = Intent()
                        intent.putExtra("message", baseModel!!.message)
                        intent.putExtra("action", 12)
                        getBaseActivity()!!.setResult(Activity.RESULT_OK, intent)
                        getBaseActivity()!!.finish()
                    }

                    override fun failure(error: APIError?) {
                        showToast((error!!.message))
                        android.util.Log.d("Success", error.toString())
                    }
                })
        } else {

            // Images in a new listing carry no ids; each gets a filename from its 1-based
            // position, so the third image is named image_3.
            for (i in postListingData.imageList!!.indices) {
                val jObjectImage = JSONObject()
                jObjectImage.put("path", postListingData.imageList!![i])
                jObjectImage.put("filename", "image_" + (i + 1))
                imageArray.put(jObjectImage)
            }

            val fParams = CommonParams.Builder()
            fParams.add("listing", listing)
            fParams.add("security_deposit", "0")
            fParams.add("demo_duration", postListingData.trialDuration.toString())
            fParams.add("datetime_price", datetimePrice)
            // Here custom_fields is sent as the JSON text of validationCustomeFields, whereas the
            // edit branch passes the JSONObject itself.
            fParams.add("custom_fields", validationCustomeFields.toString())
            fParams.add("listing_images", imageArray)
            fParams.add("custom_slot_pricings", slotArray)
            fParams.add("listing_videos", videoArray)
            fParams.add("listing_avl_timezone", Utils.getCurrentTimezoneOffset())
            fParams.build()
            Log.e("param==", "" + fParams)
            RestClient.getApiInterface(baseActivity!!).postListing(fParams.map, headerValues)
                .enqueue(object : ResponseResolver<BaseModel>(getBaseActivity()!!, true, true) {
                    override fun success(baseModel: BaseModel?) {
                        Log.d("Success", baseModel.toString())
                        showToast(getString(R.string.post_successfully))
                        val intent = Intent()
                        intent.putExtra("message", baseModel!!.message)
                        intent.putExtra("action", 12)
                        getBaseActivity()!!.setResult(Activity.RESULT_OK, intent)
                        getBaseActivity()!!.finish()
                    }

                    override fun failure(error: APIError?) {
                        showToast((error!!.message))
                        android.util.Log.d("Success", error.toString())
                    }
                })
        }
    }


    /**
     * Offers camera capture or a gallery pick in an AlertDialog. Both options start activities
     * from this fragment, so their results arrive in this fragment's onActivityResult with
     * REQUEST_VIDEO_CAPTURE or 512.
     */
    fun showChooseAppDialog() {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_app, null)
        val dialog = AlertDialog.Builder(baseActivity!!)
                .setTitle(R.string.title_choose_image_provider)
                .setView(view)
                .setNegativeButton(R.string.action_cancel) { dialog, which ->
                }
                .show()
        //Camera pick
        val lytCameraPick = view.findViewById<LinearLayout>(R.id.lytCameraPick)
        lytCameraPick.setOnClickListener {
            val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            // resolveActivity returns null when no installed app handles video capture; in that
            // case nothing starts and the dialog simply closes.
            if (intent.resolveActivity(baseActivity!!.getPackageManager()) != null) {
                startActivityForResult(intent, getREQUEST_VIDEO_CAPTURE())

            }
            dialog.dismiss()
        }

        //Gallery pick
        val lytGalleryPick = view.findViewById<LinearLayout>(R.id.lytGalleryPick)
        lytGalleryPick.setOnClickListener {
            val intent1 = Intent(baseActivity!!, VideoPickActivity::class.java)
            intent1.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 20)
            startActivityForResult(intent1, 512)
            dialog.dismiss()
        }
    }


    /**
     * Integer division truncates to whole megabytes of 1024 times 1024 bytes: a 3,500,000-byte
     * file gives 3, and anything under 1,048,576 bytes gives 0.
     */
    fun getFileSize(file: File): Long {
        return file.length() / 1024 / 1024
    }


    /**
     * Queries the content URI for the MediaStore DATA column and returns that value from the first
     * row; managedQuery ties the cursor to baseActivity's lifecycle.
     */
    fun getRealPathFromURI(contentUri: Uri?): String {
        val proj = arrayOf(MediaStore.Video.Media.DATA)
        val cursor = baseActivity!!.managedQuery(contentUri, proj, null, null, null)
        val column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
        cursor.moveToFirst()
        return cursor.getString(column_index)
    }

    fun goToZoom(link: String) {
        // An empty link only shows a toast; any other string is parsed as a URI and handed to the
        // system with ACTION_VIEW, so whichever app handles it opens it.
        if (link.isNotEmpty()) {
            val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            baseActivity!!.startActivity(viewIntent)
        } else {

            showToast("Link not found")
        }

    }

    /**
     * Returns everything after the last slash with the extension included, so a/files/report.pdf
     * gives report.pdf. A string with no slash is returned whole, because lastIndexOf gives -1 and
     * the substring starts at 0.
     */
    fun getFileName(url: String): String {
        if (url.isNotEmpty()) {
            var fileNameWithExtension = url.substring(url.lastIndexOf('/') + 1, url.length)
            var indexText = fileNameWithExtension.lastIndexOf('.')
            var finalFileName = if (indexText >= 0) fileNameWithExtension.substring(0, indexText) else fileNameWithExtension
            return fileNameWithExtension
        }
        return ""
    }

    /**
     * Returns the extension with its dot, taken from the last dot anywhere in the string, so
     * a/clip.mp4 gives .mp4; a string with no dot gives an empty string.
     */
    fun getfileExt(url: String): String {
        if (url.isNotEmpty()) {
            return if (url.lastIndexOf(".") >= 0) url.substring(url.lastIndexOf(".")) else ""
        }
        return ""
    }

    /**
     * String == is an exact, case-sensitive comparison, so the extension must match a
     * Codes.FileExtension constant character for character. Several constants share one type: txt,
     * xls, xlsx, doc and docx all give DOC, mp3 and file give FILE, and anything unmatched gives
     * NONE.
     */
    fun getViewType(extension: String): Int {
        if (extension == Codes.FileExtension.avi) {
            return Codes.ViewType.VIDEO
        }
        if (extension == Codes.FileExtension.csv) {
            return Codes.ViewType.CSV
        }
        if (extension == Codes.FileExtension.doc) {
            return Codes.ViewType.DOC
        }
        if (extension == Codes.FileExtension.file) {
            return Codes.ViewType.FILE
        }
        if (extension == Codes.FileExtension.jpg) {
            return Codes.ViewType.IMAGE
        }
        if (extension == Codes.FileExtension.jpeg) {
            return Codes.ViewType.IMAGE
        }
        if (extension == Codes.FileExtension.mp3) {
            return Codes.ViewType.FILE
        }
        if (extension == Codes.FileExtension.mp4) {
            return Codes.ViewType.VIDEO
        }
        if (extension == Codes.FileExtension.mov) {
            return Codes.ViewType.VIDEO
        }
        if (extension == Codes.FileExtension.pdf) {
            return Codes.ViewType.PDF
        }
        if (extension == Codes.FileExtension.png) {
            return Codes.ViewType.IMAGE
        }
        if (extension == Codes.FileExtension.ppt) {
            return Codes.ViewType.PPT
        }
        if (extension == Codes.FileExtension.txt) {
            return Codes.ViewType.DOC
        }
        if (extension == Codes.FileExtension.xls) {
            return Codes.ViewType.DOC
        }
        if (extension == Codes.FileExtension.zip) {
            return Codes.ViewType.ZIP
        }
        if (extension == Codes.FileExtension.xlsx) {
            return Codes.ViewType.DOC
        }
        if (extension == Codes.FileExtension.docx) {
            return Codes.ViewType.DOC
        }
        if (extension == Codes.FileExtension.pptx) {
            return Codes.ViewType.PPT
        }

        return Codes.ViewType.NONE
    }

}

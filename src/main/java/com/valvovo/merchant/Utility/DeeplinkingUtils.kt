/*
 * Builds shareable Firebase short dynamic links for posts, listings, courses and sessions, and
 * reads incoming dynamic links to route the user. getInstance must run first: it stores the
 * context weakly and loads the link base, domain prefix and app identifiers from the config into
 * shared companion fields. Each create method shows a progress dialog, appends its path and id to
 * the shared link and hands off to firebaseCreateLink. That method's async completion dismisses
 * the dialog and opens a share chooser with the short link. fetchDeepLinkData resolves the link
 * from an incoming intent and acts on its callFrom query parameter.
 */
package com.valvovo.merchant.Utility

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.SetUpProfileActivity
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.dialog.DottedProgressDialog
import com.talreRix.login.AppSignatureHelper
import java.lang.ref.WeakReference

class DeeplinkingUtils {

    fun createDynamicLinkPost(id: String, title: String, des: String, img: String) {
        DottedProgressDialog.show(mContext as Activity)
        // Only getInstance resets link, so call it before each create call, or the new path is
        // added after the previous one.
        link += postPath + id
        link = "$link/view_post"
        firebaseCreateLink(des, title, img)

    }

    fun createDynamicLink(id: String, title: String, des: String, img: String) {
        DottedProgressDialog.show(mContext as Activity)
        link += listingPath + id

        firebaseCreateLink(des, title, img)
    }

    /**
     * Course variant: appends coursePath and the id, then requests the short link.
     */
    fun createDynamicCourseLink(id: String, title: String, des: String, img: String) {
        DottedProgressDialog.show(mContext as Activity)

        link += coursePath + id
        firebaseCreateLink(des, title, img)
    }

    /**
     * Session variant; with the default sessionPath the link ends in events/ followed by the id.
     */
    fun createDynamicSessionLink(id: String, title: String, des: String, img: String) {
        DottedProgressDialog.show(mContext as Activity)

        link += sessionPath + id
        firebaseCreateLink(des, title, img)
    }


    /**
     * Uses the current link as the deep link and as both the iOS and Android fallback URL, with
     * the title, description and image as social preview tags; the short link is requested
     * asynchronously.
     */
    private fun firebaseCreateLink(
        des: String,
        title: String,
        img: String
    ) {
        // Long form of the link, only logged
        val dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse(link))
            .setDomainUriPrefix(dynamicLinkk)
            .setSocialMetaTagParameters(
                DynamicLink.SocialMetaTagParameters.Builder().setDescription(des)
                    .setTitle(title).setImageUrl(Uri.parse(img))
                    .build()
            ).setAndroidParameters(DynamicLink.AndroidParameters.Builder().build())
            .setIosParameters(DynamicLink.IosParameters.Builder(iosBundleId).build())
            .buildDynamicLink()
        android.util.Log.w("Link test url", dynamicLink.uri.toString())


        FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse(link))
            .setDomainUriPrefix(dynamicLinkk)
            .setSocialMetaTagParameters(
                DynamicLink.SocialMetaTagParameters.Builder().setDescription(des).setTitle(title)
                    .setImageUrl(Uri.parse(img)).build()
            ).setIosParameters(
                DynamicLink.IosParameters.Builder(iosBundleId)
                    .setFallbackUrl(Uri.parse(link)).build()
            )

            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder(androidPackageName)
                    .setFallbackUrl(Uri.parse(link))
                    .build()
            )
            .buildShortDynamicLink().addOnCompleteListener(object :
                OnCompleteListener<ShortDynamicLink?> {
                @SuppressLint("LogNotTimber")
                override fun onComplete(task: Task<ShortDynamicLink?>) {
                    // Dismissed on success and failure alike, so the dialog opened by the create
                    // methods closes once the request ends.
                    DottedProgressDialog.dismiss()
                    if (task.isSuccessful) {
                        // The result is read only after isSuccessful, since reading the result of
                        // a failed Task throws.
                        val shortLink = task.result?.shortLink
                        val previewLink = task.result?.previewLink
                        android.util.Log.w(
                            "Link test url",
                            shortLink.toString()
                        )


                        val sharingIntent =
                            Intent()
                        sharingIntent.setAction(Intent.ACTION_SEND)
                        // Adding to an empty string turns a null short link into the text null
                        // instead of throwing.
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, "" + shortLink)
                        sharingIntent.type = "text/plain"

                        val intent =
                            Intent.createChooser(sharingIntent, null /* dialog title optional */)
                        // Starting from mContext requires getInstance to have been called first. A
                        // non-Activity context would need FLAG_ACTIVITY_NEW_TASK here; once that
                        // activity is gone, nothing is started.
                        mContext?.startActivity(intent)

                    } else {
                        // On failure no chooser opens; the exception is only logged.
                        android.util.Log.w(
                            "Link test url",
                            task.exception.toString()
                        )

                    }
                }
            })
    }

    /**
     * Both listeners are bound to mContext cast to an Activity, so it must be a live Activity, and
     * they are dropped when that activity stops; the activity parameter is used only for routing.
     */
    fun fetchDeepLinkData(activity: Activity, intent: Intent) {
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(
                mContext as Activity
            ) { pendingDynamicLinkData -> // Get deep link from result (may be null if no link is found)
                var deepLink: Uri? = null
                // Null data means the intent carried no dynamic link, so nothing happens.
                if (pendingDynamicLinkData != null) {
                    deepLink = pendingDynamicLinkData.link
                    android.util.Log.e("linkss==", deepLink.toString())
                    val array: List<String> = deepLink.toString().split("/")
                    // The substring check guards the query lookup; a callFrom of Splash, or any
                    // value other than profile or Signup, leads to no action.
                    if (deepLink.toString().contains("callFrom")) {
                        val callFrom = deepLink!!.getQueryParameter("callFrom")
                        if (callFrom != "Splash") {
                            // Casts activity to HomeActivity, so a profile link handled in any
                            // other activity throws.
                            if (callFrom == "profile") {
                                (activity as HomeActivity).moveToProfileWithSubscriptionScreen()
                            } else if (callFrom == "Signup") {
                                // Waits 1000 ms on the current thread's looper before opening
                                // SetUpProfileActivity.
                                Handler().postDelayed(Runnable {
                                    Transition.transit(activity,SetUpProfileActivity::class.java, true, null, true)
                                }, 1000)
                            }
                        }
                    }
                }
            }
            .addOnFailureListener(
                mContext as Activity
            ) { e -> android.util.Log.w(AppSignatureHelper.TAG, "getDynamicLink:onFailure", e) }
    }

    companion object {
        /**
         * Lazily created by getInstance; the class has no fields of its own, so all state lives in
         * this companion.
         */
        var deeplinking: DeeplinkingUtils? = null
        private var contextRef: WeakReference<Context>? = null
        // Held weakly, so a finished activity is not kept alive by this static field.
        var mContext: Context?
            get() = contextRef?.get()
            set(value) { contextRef = value?.let { WeakReference(it) } }
        /**
         * Domain prefix for the dynamic links; getInstance overwrites this and the two app
         * identifiers below from the config.
         */
        var dynamicLinkk: String = "https://links.example"
        var listingPath: String = "listings/"
        var coursePath: String = "courses/"
        var sessionPath: String = "events/"
        var iosBundleId: String = "com.example.iosapp"
        var androidPackageName: String = "com.example.app"
        /**
         * Working link: getInstance sets it to the config's domain string, and a create call then
         * extends it in place.
         */
        var link: String = "https://app.example/"
        var postPath: String = "feeds/"

        /**
         * Stores the context in a static field, weakly, and returns the single shared instance. The
         * config must have non-null deep-linking data and a domain string, or the !! calls throw.
         */
        fun getInstance(context: Context): DeeplinkingUtils? {
            mContext = context

            // Reuses the existing instance, but the config is still reloaded on every call.
            if (deeplinking == null) {
                deeplinking = DeeplinkingUtils()
            }

            val deeplinkingData = Dependencies.getConfig(mContext!!)!!.deepLinkingData!!
            link = Dependencies.getConfig(mContext!!).domainString!!
            dynamicLinkk = deeplinkingData.dynamicLink
            iosBundleId = deeplinkingData.iosBundleId
            androidPackageName =
                deeplinkingData.androidPackageName
            return deeplinking
        }

    }
}

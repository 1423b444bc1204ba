/*
 * Runs the merchant's main screen: a bottom bar whose tabs swap fragments into frame_home, plus
 * routing from launch extras and push notifications to detail screens. onCreate reads the
 * marketplace type from config and builds screenList, and the tab methods depend on its indexes.
 * The booking fragment exists only for types 1 and 3, which moves the posts fragment from index 3
 * to 2. Each tab switch first calls unSelectTab to reset every tab's icon, font and color, then
 * one tab method highlights its own tab and replaces the fragment. Notification types either open
 * another activity or change the stored customer info and save it back. Successful activity
 * results are passed to whichever fragment is showing.
 */
package com.valvovo.merchant

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.eltabex.HippoConfig
import com.eltabex.HippoNotificationConfig
import com.valvovo.merchant.Module.AppConfig.Notification
import com.valvovo.merchant.Utility.DeeplinkingUtils
import com.valvovo.merchant.Utility.Font
import com.valvovo.merchant.Utility.Transition.Transition.startActivity
import com.valvovo.merchant.Utility.Transition.Transition.transitForResult
import com.valvovo.merchant.Utility.Utils.Companion.forceLocale
import com.valvovo.merchant.Utility.Utils.Companion.intinHippo
import com.valvovo.merchant.Utility.Utils.Companion.setOnClickListener
import com.valvovo.merchant.appdata.Codes
import com.valvovo.merchant.appdata.Dependencies.Companion.getConfig
import com.valvovo.merchant.appdata.Dependencies.Companion.getCustomerInfo
import com.valvovo.merchant.appdata.Dependencies.Companion.getHomeTutorial
import com.valvovo.merchant.appdata.Dependencies.Companion.getLocale
import com.valvovo.merchant.appdata.Dependencies.Companion.saveCustomerInfo
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.appdata.Keys.SCREEN_TYPES
import com.valvovo.merchant.homeTab.booking.BookingFragment
import com.valvovo.merchant.homeTab.home.HomeFragment
import com.valvovo.merchant.homeTab.home.ProfileFragment
import com.valvovo.merchant.homeTab.posts.MyPostsFragment
import com.valvovo.merchant.postListing.CreateListingActivity
import com.valvovo.merchant.profile.OtherProfileScreenActivity
import com.valvovo.merchant.structure.BaseActivity
import com.valvovo.merchant.tutorial.ChatTutorialFragment

import java.util.Locale

import kotlinx.android.synthetic.main.activity_home.*

import org.json.JSONObject

class HomeActivity : BaseActivity(), View.OnClickListener {
    /**
     * Marketplace type; onCreate replaces this value before screenList is built, and it is
     * compared against 1 and 3 to decide whether the booking tab and fragment exist.
     */
    private var type = 3
    /**
     * Fragments in tab order: home 0, profile 1, then booking 2 and posts 3 for types 1 and 3, or
     * posts 2 for any other type.
     */
    val screenList = ArrayList<Fragment>()
    /**
     * Stays true for 2000 ms after a first back press; a second press inside that window exits.
     */
    private var doubleBackToExitPressedOnce = false
    /**
     * Cleared in onCreate when the launch intent asks to open listing creation; nothing else in
     * this class sets it.
     */
    var isloader = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        intinHippo(this)
        type = getConfig(this).marketPlaceType
        screenList.add(HomeFragment())
        screenList.add(ProfileFragment())
        // Types other than 1 and 3 drop the booking and chat cells, so the bar's weight sum
        // shrinks to 3 for the cells that remain.
        if (type == 3 || type == 1) {
            screenList.add(BookingFragment())
        } else {
            bottomBarLL.weightSum = 3f
            bookingRL.visibility = View.GONE
            chatRL.visibility = View.GONE

        }
        screenList.add(MyPostsFragment())

        DeeplinkingUtils.getInstance(this)!!.fetchDeepLinkData(this, intent)
        startAddressService()
        // unSelectTab runs before tabHome so that every highlight is cleared and only Home ends up
        // selected.
        unSelectTab()
        tabHome()
        setOnClickListener()
        HippoNotificationConfig().handleHippoPushNotification(this, intent.extras)
        // With the postListing extra, listing creation opens at once with request code 6, and its
        // outcome comes back through onActivityResult.
        if (intent.getBooleanExtra("postListing", false)) {
            isloader = false
            val intent = Bundle()
            transitForResult(this, CreateListingActivity::class.java,
                    6, intent, false)
        }
        if (!getHomeTutorial(this)) {
            ChatTutorialFragment().show(supportFragmentManager, "")
        }

        // When experts may not add feeds, the posts tab stays only if feedsCount is null or above
        // zero. Null gives null != false, which is true; 0 gives false, which hides the tab and
        // sets the weight sum to 4.
        if (!getCustomerInfo(this)!!.data!!.allowExpertsToAddFeeds!!) {
            if (getCustomerInfo(this)!!.data!!.feedsCount?.let { it > 0 } != false) {
                postRL.visibility = View.VISIBLE
            } else {
                bottomBarLL.weightSum = 4f
                postRL.visibility = View.GONE
            }
        }
        postsTV.text = getConfig(this).postsLabel
        bookingTV.text = getConfig(this).bookingsLabel
        // Runs last, so any screen opened for a notification appears on top of the Home tab that
        // is already selected.
        notificationDatahandling()
    }

    /**
     * Selects Profile first, then after 500 ms opens the profile screen on the subscription plan
     * page, marked as called from profile.
     */
    fun moveToProfileWithSubscriptionScreen() {
        unSelectTab()
        tabProfile()
        Handler().postDelayed({
            val bundle = Bundle()
            bundle.putString("callFrom", "profile")
            bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.SUBSCRIPTION_PLAN)
            startActivity(this, OtherProfileScreenActivity::class.java, bundle, false)

        }, 500)

    }

    /**
     * Hides the badge only for the exact string "0"; "00" or an empty string still shows it.
     */
    fun setMessageCount(count: String) {
        countTV.text = count
        if (count == "0")
            countTV.visibility = View.GONE
        else
            countTV.visibility = View.VISIBLE
    }

    private fun setOnClickListener() {
        setOnClickListener(this, chatRL, homeTV, bookingTV, profileTV,postsTV)
    }

    /**
     * Chat neither resets the tabs nor swaps fragments; it opens the chat main screen through
     * HippoConfig, so the current tab stays highlighted.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.dietbuddy.expert.R.id.chatRL -> {
                tabChat()
            }
            com.dietbuddy.expert.R.id.profileTV -> {
                unSelectTab()
                tabProfile()
            }
            com.dietbuddy.expert.R.id.homeTV -> {
                unSelectTab()
                tabHome()
            }
            com.dietbuddy.expert.R.id.bookingTV -> {
                unSelectTab()
                tabBooking()
            }
            com.dietbuddy.expert.R.id.postsTV -> {
                unSelectTab()
                tabPosts()
            }

        }
    }

    /**
     * The posts index follows the screenList layout: 3 when the booking fragment was added, 2
     * otherwise.
     */
    private fun tabPosts() {
        setTintedCompoundDrawable(postsTV, R.drawable.ic_post_active, R.color.colorAccent)
        postsTV.setTextColor(ContextCompat.getColor(this, R.color.black))
        postsTV.typeface = Font.getMedium(this)
        if (type == 3 || type == 1) {
            replaceFragmentToActivity(this.supportFragmentManager, screenList[3], R.id.frame_home)
        } else {
            replaceFragmentToActivity(this.supportFragmentManager, screenList[2], R.id.frame_home)
        }
    }

    private fun tabChat() {
        HippoConfig.getInstance().openMainScreen(this)
    }

    /**
     * Resets all five tabs to an unselected icon tint, regular font and dark grey text. Each tab
     * method only highlights its own tab, so callers run this first.
     */
    fun unSelectTab() {
        setTintedCompoundDrawable(homeTV, R.drawable.ic_home_filled, R.color.home_tab_unselect)
        setTintedCompoundDrawable(chatTV, R.drawable.ic_chat_home, R.color.home_tab_unselect)
        setTintedCompoundDrawable(bookingTV, R.drawable.ic_bookings_tab, R.color.home_tab_unselect)
        setTintedCompoundDrawable(postsTV, R.drawable.ic_post_active, R.color.home_tab_unselect)
        setTintedCompoundDrawable(profileTV, R.drawable.ic_profile_normal, R.color.home_tab_unselect)
        homeTV.typeface = Font.getRegular(this)
        chatTV.typeface = Font.getRegular(this)
        bookingTV.typeface = Font.getRegular(this)
        profileTV.typeface = Font.getRegular(this)
        postsTV.typeface = Font.getRegular(this)
        profileTV.setTextColor(ContextCompat.getColor(this, R.color.dark_grey))
        bookingTV.setTextColor(ContextCompat.getColor(this, R.color.dark_grey))
        chatTV.setTextColor(ContextCompat.getColor(this, R.color.dark_grey))
        homeTV.setTextColor(ContextCompat.getColor(this, R.color.dark_grey))
        postsTV.setTextColor(ContextCompat.getColor(this, R.color.dark_grey))
    }

    /**
     * Always shows screenList[2], which holds the booking fragment only for types 1 and 3.
     */
    fun tabBooking() {
        setTintedCompoundDrawable(bookingTV, R.drawable.ic_bookings_tab, R.color.colorAccent)
        bookingTV.setTextColor(ContextCompat.getColor(this, R.color.black))
        bookingTV.typeface = Font.getMedium(this)
        replaceFragmentToActivity(this.supportFragmentManager, screenList[2], R.id.frame_home)
    }

    private fun tabProfile() {
        setTintedCompoundDrawable(profileTV, R.drawable.ic_profile_normal, R.color.colorAccent)
        profileTV.setTextColor(ContextCompat.getColor(this, R.color.black))
        profileTV.typeface = Font.getMedium(this)
        replaceFragmentToActivity(this.supportFragmentManager, screenList[1], R.id.frame_home)
    }

    private fun tabHome() {
        setTintedCompoundDrawable(homeTV, R.drawable.ic_home_filled, R.color.colorAccent)
        homeTV.setTextColor(ContextCompat.getColor(this, R.color.black))
        homeTV.typeface = Font.getMedium(this)
        replaceFragmentToActivity(this.supportFragmentManager, screenList[0], R.id.frame_home)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Looked up before the result branches, so it is the fragment showing in frame_home when
        // the result arrives.
        val fragment = supportFragmentManager.findFragmentById(R.id.frame_home)
        // Only successful results update stored info or reach the fragment. A fragment must be
        // present in frame_home, since it is dereferenced with !!.
        if (resultCode == Activity.RESULT_OK) {
            // OPEN_POST_LISTING is the listing creation started from onCreate. A success adds one to the
            // stored listingsCount.
            if (Codes.Request.OPEN_POST_LISTING == requestCode) {
                val customerInfo = getCustomerInfo(this)!!
                customerInfo.data!!.listingsCount = customerInfo.data!!.listingsCount!! + 1
                saveCustomerInfo(this, customerInfo)
            } else if (Codes.Request.OPEN_CANLENDER_CONNECTION == requestCode) {
                forceLocale(this, Locale(getLocale(this)))
                val customerInfo = getCustomerInfo(this)!!
                customerInfo.data!!.calendarEnabled = true
                saveCustomerInfo(this, customerInfo)
            }
            // Passed on for every successful request code, including codes that neither branch
            // above handles.
            fragment!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // On a second press within the window, Hippo is marked as not initialised before the
        // activity finishes.
        if (doubleBackToExitPressedOnce) {
            HippoConfig.getInstance().setHippoInit(false)
            finish()
            super.onBackPressed()
            return
        }
        doubleBackToExitPressedOnce = true
        Toast.makeText(this, getString(R.string.please_click_again), Toast.LENGTH_SHORT).show()
        // Clears the flag after 2000 ms, so a press 2.5 s after the first one shows the toast
        // again instead of exiting.
        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }

    private fun notificationDatahandling() {
        // The extra must be a serialized Notification; the cast fails on any other value.
        if (intent.hasExtra("notification_data")) {
            var obj = intent.getSerializableExtra("notification_data")
            notificationTypeNavigation(obj as Notification)
        }
    }
    fun notificationTypeNavigation(notificationData: Notification) {
        // The type is compared as text. Types 1, 3, 6, 7, 9 and 17 open booking detail, 12 and 13
        // open my listings, and 18 and 19 open session detail. Types 14 and 15 set
        // isPostListingAllowed to true or false, save it and reselect Home. Type 16 enables
        // showSubscribers and opens subscribers. Any other type does nothing.
        when (notificationData.notificationType.toString()) {
            "1" -> {
                goToBookingDetail(notificationData)
            }
            "3" -> {
                goToBookingDetail(notificationData)
            }
            "6" -> {
                goToBookingDetail(notificationData)
            }
            "7" -> {
                goToBookingDetail(notificationData)
            }
            "9" -> {
                goToBookingDetail(notificationData)
            }
            "12" -> {
                goToMyListing(notificationData)
            }
            "13" -> {
                goToMyListing(notificationData)
            }
            "14" -> {
                val customerInfo = getCustomerInfo(this)!!
                customerInfo.data!!.isPostListingAllowed = true
                saveCustomerInfo(this, customerInfo)
                unSelectTab()
                tabHome()
            }
            "15" -> {
                val customerInfo = getCustomerInfo(this)!!
                customerInfo.data!!.isPostListingAllowed = false
                saveCustomerInfo(this, customerInfo)
                unSelectTab()
                tabHome()
            }
            "16" -> {
                val customerInfo = getCustomerInfo(this)!!
                customerInfo.data!!.showSubscribers = true
                saveCustomerInfo(this, customerInfo)

                goToMySubscriber()
            }

            "17" -> {
                goToBookingDetail(notificationData)
            }
            "18" -> {
                goToSessionDetail(notificationData)
            }
            "19" -> {
                goToSessionDetail(notificationData)
            }

        }
    }


    /**
     * Opens the profile screen on the packages-subscribers page.
     */
    private fun goToMySubscriber() {
        val bundle = Bundle()
        bundle.putInt("profileScreenOpen", SCREEN_TYPES.PACKAGES_SUBSCRIBERS)
        startActivity(this, OtherProfileScreenActivity::class.java, bundle, false)
    }

    /**
     * The notification is never read, so every type routed here lands on the same listing page.
     */
    private fun goToMyListing(notificationData: Notification) {
        val bundle = Bundle()
        bundle.putInt("profileScreenOpen", SCREEN_TYPES.MYLISTING)
        startActivity(this, OtherProfileScreenActivity::class.java, bundle, false)
    }

    private fun goToBookingDetail(notificationData: Notification) {
        val bundle = Bundle()
        // meta is parsed as JSON and must hold an integer transaction_id, or JSONObject throws.
        // For meta {"transaction_id": 42}, the bundle gets booking_id 42.
        val transactionID = JSONObject(notificationData.meta.toString()).getInt("transaction_id")
        Log.e("transactionID==",""+transactionID)
        bundle.putInt("booking_id",transactionID)
        bundle.putInt("profileScreenOpen", SCREEN_TYPES.BOOKING_DETAIL)
        // BOOKING_DETAIL also serves as the request code, so the result arrives in
        // onActivityResult under that code.
        transitForResult(this, NextActivity::class.java, SCREEN_TYPES.BOOKING_DETAIL,bundle,false)
    }

    private fun goToSessionDetail(notificationData: Notification) {
         val bundle = Bundle()
        // session_id is read as an int but passed as the string product_id, so 7 becomes "7".
        val sessionID = JSONObject(notificationData.meta.toString()).getInt("session_id")
        bundle.putInt("profileScreenOpen", SCREEN_TYPES.SESSIONS_DETAIL)
        bundle.putString("product_id",sessionID.toString())
        startActivity(this, NextActivity::class.java, bundle, false)
    }
}

/*
 * Hosts one profile-related screen, chosen by the launching intent. onCreate inflates a layout
 * holding the frame_otherProfile container and reads the integer extra profileScreenOpen. It
 * passes that value to setFragment, which maps it to a single fragment placed in the container.
 * Several of those fragments receive the whole intent extras bundle as their arguments, so the
 * caller supplies their inputs through the same intent. Activity results that arrive here are
 * passed on to whichever fragment currently occupies the container.
 */
package com.valvovo.merchant.profile

import android.content.Intent
import android.os.Bundle

import com.valvovo.merchant.R
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.homeTab.sessions.ListingSessionFragment
import com.valvovo.merchant.profile.mypackages.MyPackagesFragment
import com.valvovo.merchant.profile.mypackages.MySubscribersFragment
import com.valvovo.merchant.profile.payout.PayoutFragment
import com.valvovo.merchant.profile.promocode.PromotionFragment
import com.valvovo.merchant.structure.BaseActivity
import com.valvovo.merchant.subscription.MySubscriptionFragment
import com.valvovo.merchant.subscription.SubscriptionFragment

class OtherProfileScreenActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_profile_screen)
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already in the container, and adding another here would stack a second copy over it.
        if (savedInstanceState == null)
            // A missing extra yields 0, which adds a fragment only if some SCREEN_TYPES constant
            // equals 0.
            setFragment(intent.getIntExtra("profileScreenOpen", 0))
    }

    /**
     * The when tests screen against each SCREEN_TYPES constant by equality, in order. A value that
     * matches none of them leaves the container empty, so only the activity layout shows.
     */
    private fun setFragment(screen: Any?) {
        when (screen) {
            Keys.SCREEN_TYPES.ACCOUNT ->
                addFragmentToActivity(
                    supportFragmentManager,
                    SettingFragment(),
                    R.id.frame_otherProfile
                )
            Keys.SCREEN_TYPES.PAYMENT ->
                addFragmentToActivity(
                    supportFragmentManager,
                    PaymentFragment(),
                    R.id.frame_otherProfile
                )
            // The subscription screen opens no fragment here
            Keys.SCREEN_TYPES.SUBSCRIPTION -> {
            }
            Keys.SCREEN_TYPES.EDIT_SCREEN ->
                addFragmentToActivity(
                    supportFragmentManager,
                    EditFragment(),
                    R.id.frame_otherProfile
                )
            Keys.SCREEN_TYPES.MYLISTING ->
                addFragmentToActivity(
                    supportFragmentManager,
                    MyListingFragment(),
                    R.id.frame_otherProfile
                )
            Keys.SCREEN_TYPES.WORKING_HOURS ->
                addFragmentToActivity(
                    supportFragmentManager,
                    YourAvailabilityFragment(),
                    R.id.frame_otherProfile
                )
            Keys.SCREEN_TYPES.COURSES ->
                addFragmentToActivity(
                    supportFragmentManager,
                    CoursesFragment(),
                    R.id.frame_otherProfile
                )
            // This branch and the next three copy the launch intent's extras into the fragment's
            // arguments, so every extra the caller set, including profileScreenOpen itself, is
            // visible to that fragment.
            Keys.SCREEN_TYPES.SUBSCRIPTION_PLAN ->
                addFragmentToActivity(
                    supportFragmentManager,
                        MySubscriptionFragment().apply { arguments = intent.extras },
                    R.id.frame_otherProfile
                )
            Keys.SCREEN_TYPES.SUBSCRIPTION_BUY ->
                addFragmentToActivity(
                    supportFragmentManager,
                        SubscriptionFragment().apply { arguments = intent.extras },
                    R.id.frame_otherProfile
                )
            Keys.SCREEN_TYPES.PAYOUT ->
                addFragmentToActivity(
                    supportFragmentManager,
                    PayoutFragment().apply { arguments = intent.extras },
                    R.id.frame_otherProfile
                )
            Keys.SCREEN_TYPES.CURRENCY ->
                addFragmentToActivity(
                    supportFragmentManager,
                        CourseLanguageFragment().apply { arguments = intent.extras },
                    R.id.frame_otherProfile
                )
            // This branch and the ones after it create their fragment without arguments, so extras
            // on the intent do not reach them.
            Keys.SCREEN_TYPES.PROMOCODE ->
                addFragmentToActivity(
                    supportFragmentManager,
                    PromotionFragment(),
                    R.id.frame_otherProfile
                )

                Keys.SCREEN_TYPES.MY_PACKAGES ->
                    addFragmentToActivity(
                        supportFragmentManager,
                        MyPackagesFragment(),
                        R.id.frame_otherProfile
                    )

                Keys.SCREEN_TYPES.PACKAGES_SUBSCRIBERS ->
                    addFragmentToActivity(
                        supportFragmentManager,
                        MySubscribersFragment(),
                        R.id.frame_otherProfile
                    )

                Keys.SCREEN_TYPES.GROUP_SESSIONS ->

                    addFragmentToActivity(
                        supportFragmentManager,
                        ListingSessionFragment(),
                        R.id.frame_otherProfile
                    )

        }
    }

    /**
     * Passes a result on to the fragment currently shown in frame_otherProfile.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        val fragment = supportFragmentManager.findFragmentById(R.id.frame_otherProfile)

        // Only successful results are forwarded. Cancelled or failed results, and results that
        // arrive while the container is empty, stop here after the base class has handled them.
        if (resultCode == RESULT_OK && fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data)
    }
}

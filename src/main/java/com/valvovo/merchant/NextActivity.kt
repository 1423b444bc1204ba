/*
 * Hosts one screen chosen by the launching Intent: onCreate reads the integer extra
 * "profileScreenOpen", and setFragment compares it with the Keys.SCREEN_TYPES constants and adds
 * the matching fragment into the frame_next container, passing the Intent's extras on as its
 * arguments. Activity results are then forwarded to whatever fragment occupies that container, so
 * the fragment added here is the one that receives them.
 */
package com.valvovo.merchant

import android.content.Intent
import android.os.Bundle
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.dialog.SelectBuildTypeFragment
import com.valvovo.merchant.homeTab.booking.BookingDetailFragment
import com.valvovo.merchant.homeTab.booking.FilterResultFragment
import com.valvovo.merchant.homeTab.posts.PostDetailFragment
import com.valvovo.merchant.homeTab.posts.PostFeedsFragment
import com.valvovo.merchant.homeTab.reschedule.ScheduleConsultationFragment
import com.valvovo.merchant.homeTab.sessions.AddSessionFragment
import com.valvovo.merchant.homeTab.sessions.ListingSessionFragment
import com.valvovo.merchant.homeTab.sessions.SessionDetailsFragment
import com.valvovo.merchant.loginSignup.OTPFragment
import com.valvovo.merchant.postListing.AddVideoFragment
import com.valvovo.merchant.profile.CourseDetailFragment
import com.valvovo.merchant.profile.CourseLanguageFragment
import com.valvovo.merchant.profile.EditCourseFragment
import com.valvovo.merchant.profile.mypackages.AddListingPackagesFragment
import com.valvovo.merchant.profile.promocode.AddPromoCodeFragment
import com.valvovo.merchant.structure.BaseActivity

class NextActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_next)
        // The extra defaults to 0 when absent, and the Int is boxed into setFragment's Any?
        // parameter. A value equal to none of the checked constants adds nothing, leaving
        // frame_next empty.
        if (savedInstanceState == null) setFragment(intent.getIntExtra("profileScreenOpen",0))


    }

    /**
     * Example: an Intent carrying profileScreenOpen = Keys.SCREEN_TYPES.FEED_DETAIL along with a
     * post's extras reaches the FEED_DETAIL branch, which builds PostDetailFragment with those
     * same extras.
     */
    private fun setFragment(scr:Any?) {
        // The when holds only an else branch, so all dispatch happens in the if-else chain inside;
        // since scr is Any?, each == is an equals test, and the first equal constant decides.
        when (scr) {

            else -> {
                // A fragment is added on every call. onCreate calls this only without a saved
                // state, so a fragment the fragment manager restored is not stacked over.
                if (scr == Keys.SCREEN_TYPES.BUILD_CONFIG){
                    val f = SelectBuildTypeFragment()
                    // Every branch gives the new fragment the whole extras Bundle of the launching
                    // Intent, screen key included, so callers put that screen's arguments in the
                    // same Intent; the Bundle is null when the Intent carries no extras.
                    f.arguments = intent.extras
                    // Every branch targets R.id.frame_next, the container onActivityResult looks
                    // up, so a new branch must use the same id for results to reach its fragment.
                    addFragmentToActivity(supportFragmentManager, f, R.id.frame_next)
                }else  if (scr == Keys.SCREEN_TYPES.FILTER_RESULT){
                    val f = FilterResultFragment()
                    f.arguments = intent.extras
                    addFragmentToActivity(supportFragmentManager, f, R.id.frame_next)
                }else if (scr == Keys.SCREEN_TYPES.SESSIONS) {
                    val f = ListingSessionFragment()
                    f.arguments = intent.extras
                    addFragmentToActivity(supportFragmentManager, f, R.id.frame_next)

                }else if (scr == Keys.SCREEN_TYPES.SESSIONS_DETAIL) {
                    val f = SessionDetailsFragment()
                    f.arguments = intent.extras
                    addFragmentToActivity(supportFragmentManager, f, R.id.frame_next)

                }else if (scr == Keys.SCREEN_TYPES.FEED_POST) {
                    val f = PostFeedsFragment()
                    f.arguments = intent.extras
                    addFragmentToActivity(supportFragmentManager, f, R.id.frame_next)

                }else if (scr == Keys.SCREEN_TYPES.FEED_DETAIL) {
                    val f = PostDetailFragment()
                    f.arguments = intent.extras
                    addFragmentToActivity(supportFragmentManager, f, R.id.frame_next)

                }else if (scr == Keys.SCREEN_TYPES.OTP_VERIFICATION) {
                    val f = OTPFragment()
                    f.arguments = intent.extras
                    addFragmentToActivity(supportFragmentManager, f, R.id.frame_next)

                }else if (scr == Keys.SCREEN_TYPES.COURSE_DETAIL) {
                    val f = CourseDetailFragment()
                    f.arguments = intent.extras
                    addFragmentToActivity(supportFragmentManager, f, R.id.frame_next)

                }else if (scr == Keys.SCREEN_TYPES.COURSE_EDIT) {
                    val f = EditCourseFragment()
                    f.arguments = intent.extras
                    addFragmentToActivity(supportFragmentManager, f, R.id.frame_next)

                }else if (scr == Keys.SCREEN_TYPES.COURSE_LANGUAGE) {
                    val f = CourseLanguageFragment()
                    f.arguments = intent.extras
                    addFragmentToActivity(supportFragmentManager, f, R.id.frame_next)

                } else if (scr == Keys.SCREEN_TYPES.ADD_VIDEO) {
                    val f = AddVideoFragment()
                    f.arguments = intent.extras
                    addFragmentToActivity(supportFragmentManager, f, R.id.frame_next)

                } else if (scr == Keys.SCREEN_TYPES.ADD_PROMO) {
                    val f = AddPromoCodeFragment()
                    f.arguments = intent.extras
                    addFragmentToActivity(supportFragmentManager, f, R.id.frame_next)

                } else if (scr == Keys.SCREEN_TYPES.MY_PACKAGES) {
                    val f = AddListingPackagesFragment()
                    f.arguments = intent.extras
                    addFragmentToActivity(supportFragmentManager, f, R.id.frame_next)

                }else if (scr == Keys.SCREEN_TYPES.SCHEDULE) {
                    val f = ScheduleConsultationFragment()
                    f.arguments = intent.extras
                    addFragmentToActivity(supportFragmentManager, f, R.id.frame_next)

                }else if (scr == Keys.SCREEN_TYPES.BOOKING_DETAIL) {
                    val f = BookingDetailFragment()
                    f.arguments = intent.extras
                    addFragmentToActivity(supportFragmentManager, f, R.id.frame_next)
                }else if (scr == Keys.SCREEN_TYPES.SESSION_EDIT) {
                    val f = AddSessionFragment()
                    f.arguments = intent.extras
                    addFragmentToActivity(supportFragmentManager, f, R.id.frame_next)
                }
            }
        }

    }

    /**
     * Results reaching the activity are handed on to the fragment in frame_next after the default
     * handling, so the added fragment can act on requests started through the activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        val fragment =
            supportFragmentManager.findFragmentById(R.id.frame_next)

        // The fragment is picked by container alone, not by requestCode; setFragment adds at most
        // one fragment, so every result goes to it.
        fragment!!.onActivityResult(requestCode, resultCode, data)
    }

}

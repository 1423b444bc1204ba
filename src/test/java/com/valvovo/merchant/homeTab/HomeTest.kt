/*
 * Each test logs the seeded expert in against the fresh servers, opens the Home screen and works
 * it by clicks, then checks which fragment is on top of the home frame, what the views show, which
 * activities or services the app asked to start, and what the backend's state holds afterwards.
 * Server settings are changed before logIn, because logIn fetches the app config and saves it, so
 * a later change would not be in the saved copy. After a click that commits fragments the main
 * looper is idled, and where a network reply must come first the test waits for it with waitUntil.
 */
package com.valvovo.merchant.homeTab

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.eltabex.HippoApplication
import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.AppTest
import com.valvovo.merchant.logIn
import com.valvovo.merchant.NotificationActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.SetUpProfileActivity
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.dialog.LocationPermissionDialog
import com.valvovo.merchant.homeTab.booking.BookingFragment
import com.valvovo.merchant.homeTab.booking.FilterPopupFragment
import com.valvovo.merchant.homeTab.home.CustomPagerAdapter
import com.valvovo.merchant.homeTab.home.HomeFragment
import com.valvovo.merchant.homeTab.home.ProfileFragment
import com.valvovo.merchant.homeTab.posts.MyPostsFragment
import com.valvovo.merchant.profile.OtherProfileScreenActivity
import com.valvovo.merchant.service.AddressFetchService
import com.valvovo.merchant.tutorial.ChatTutorialFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import com.valvovo.merchant.start
import com.valvovo.merchant.row
import com.valvovo.merchant.rotated
import com.valvovo.merchant.nextService

/** The Home shell, its dashboard tab, the first-run tutorial, the location prompt and return links. */
class HomeTest : AppTest() {

    /**
     * Runs every task already posted to the main looper, so fragment transactions committed by a
     * click take effect before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun bottomTabsSwitchTheScreenAndBackTwiceExits() {
        logIn()
        val a = openHome()
        assertTrue(a.top(R.id.frame_home) is HomeFragment)
        // A tab click only commits the fragment change; the idle() after it lets the transaction
        // run before the top fragment is checked.
        a.findViewById<View>(R.id.bookingTV).performClick(); idle()
        assertTrue(a.top(R.id.frame_home) is BookingFragment)
        // The bookings list gets its adapter only after its network reply, so the test waits for
        // it before moving to the next tab.
        waitUntil { a.findViewById<RecyclerView>(R.id.allBookingRV).adapter != null }
        a.findViewById<View>(R.id.profileTV).performClick(); idle()
        assertTrue(a.top(R.id.frame_home) is ProfileFragment)
        a.findViewById<View>(R.id.postsTV).performClick(); idle()
        assertTrue(a.top(R.id.frame_home) is MyPostsFragment)
        assertEquals("Bookings", a.findViewById<TextView>(R.id.bookingTV).text.toString())
        // The chat tab hands over to the chat SDK once Utils.intinHippo has logged it in.
        waitUntil { HippoApplication.getInstance().userData != null }
        a.findViewById<View>(R.id.chatRL).performClick()
        // The class name is compared in full because the chat SDK's activity shares the simple
        // name HomeActivity with this app's own screen.
        assertEquals("com.eltabex.activities.HomeActivity", shadowOf(a).nextStartedActivity.component!!.className)
        // The first back press only shows the toast and leaves the activity running; the second
        // one, with no wait in between, finishes it.
        a.onBackPressed()
        assertEquals(a.getString(R.string.please_click_again), ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun tabsFollowTheMarketplaceTypeAndFeedSettings() { // the tabs' checks
        // Only the booking, chat and post tabs are expected to hide under these settings; Profile
        // must still switch in.
        server.state().setConfig("marketPlaceType", 2)
        server.state().setConfig("allow_experts_to_add_feeds", false)
        server.state().table("posts").clear()
        logIn()
        val a = openHome()
        assertEquals(View.GONE, a.findViewById<View>(R.id.bookingRL).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.chatRL).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.postRL).visibility)
        a.findViewById<View>(R.id.profileTV).performClick(); idle()
        assertTrue(a.top(R.id.frame_home) is ProfileFragment)
    }

    @Test
    fun dashboardShowsFiguresBookingsAndShortcuts() {
        logIn()
        val a = openHome()
        val home = a.top(R.id.frame_home).requireView()
        // The figures arrive over the network, so the test waits on one of them; the others are
        // then read at once, so they must be filled by the same time.
        waitUntil { home.findViewById<TextView>(R.id.totalBookingsTV).text == "4" }
        assertEquals("$90.00", home.findViewById<TextView>(R.id.totalEarningsTV).text.toString())
        // The graph pager is expected to hold a single page.
        assertEquals(1, home.findViewById<ViewPager>(R.id.graphVP).adapter!!.count)
        // The chat figures, from the chat server: four conversations open, one unread.
        assertEquals("4", home.findViewById<TextView>(R.id.totalChatsTV).text.toString())
        assertEquals("4", home.findViewById<TextView>(R.id.activeChatsTV).text.toString())
        // countTV is looked up on the activity, not on the dashboard fragment's view.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.countTV).visibility)
        assertEquals("1", a.findViewById<TextView>(R.id.countTV).text.toString())
        // The graph's chats line: each day, the conversations with a message on it (the seed's one, 2000 minutes ago).
        val chats = (home.findViewById<ViewPager>(R.id.graphVP).adapter as CustomPagerAdapter).weekData[0].daysData[1]
        // Index 6 is today and 0 is six days back. For example, if the test runs at 10:00, 2000
        // minutes earlier is 00:40 two days ago, which gives index 4; if it runs at 23:00, it
        // falls at 13:40 yesterday, which gives index 5.
        val day = 6 - ChronoUnit.DAYS.between(LocalDateTime.now().minusMinutes(2000).toLocalDate(), LocalDate.now()).toInt()
        assertEquals(List(7) { if (it == day) 1 else 0 }, chats)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.notificationCountTV).visibility)
        // The list is expected to hold three bookings, while the total figure above reads 4.
        waitUntil { home.findViewById<RecyclerView>(R.id.bookingRV).adapter?.itemCount == 3 }
        assertEquals("Sam Lee", home.findViewById<RecyclerView>(R.id.bookingRV).row(0)
            .findViewById<TextView>(R.id.userNameTV).text.toString())

        assertEquals("On duty", home.findViewById<TextView>(R.id.dutyTV).text.toString())
        // One tap must both flip the label and be saved in two places: on the server's expert row
        // and in the customer data stored on the device.
        home.findViewById<View>(R.id.dutySwitch).performClick()
        waitUntil { home.findViewById<TextView>(R.id.dutyTV).text == "Off duty" }
        assertFalse(server.state().expertByEmail("expert@valvovo.test").get("on_duty").asBoolean)
        assertFalse(Dependencies.getCustomerInfo(a)!!.data!!.onDuty)

        home.findViewById<View>(R.id.notificationRL).performClick()
        assertEquals(NotificationActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        home.findViewById<View>(R.id.workingHoursTV).performClick()
        val hours = shadowOf(a).nextStartedActivity
        assertEquals(OtherProfileScreenActivity::class.java.name, hours.component!!.className)
        assertEquals(Keys.SCREEN_TYPES.WORKING_HOURS, hours.getIntExtra("profileScreenOpen", 0))
        // The filter popup goes into the home fragment's child fragment manager, not the
        // activity's.
        home.findViewById<View>(R.id.filterIV).performClick(); idle()
        assertTrue(a.top(R.id.frame_home).childFragmentManager.fragments.any { it is FilterPopupFragment })
    }

    @Test
    fun firstRunShowsTheHomeTutorialUntilSkipped() {
        logIn(tutorialSeen = false)
        val a = openHome()
        // single() fails if no tutorial fragment was added, and also if more than one was.
        val tutorial = a.supportFragmentManager.fragments.filterIsInstance<ChatTutorialFragment>().single()
        val step = tutorial.requireView().findViewById<TextView>(R.id.stepTV)
        // The step label changes right after the tap, without the looper being idled.
        tutorial.requireView().findViewById<View>(R.id.nextBT).performClick()
        assertEquals(a.getString(R.string.step_2_3), step.text.toString())
        // Skip must save the tutorial as seen and remove the fragment, which the idle() lets
        // happen.
        tutorial.requireView().findViewById<View>(R.id.skipTV).performClick(); idle()
        assertTrue(Dependencies.getHomeTutorial(a))
        assertTrue(a.supportFragmentManager.fragments.none { it is ChatTutorialFragment })
    }

    @Test
    fun locationPromptStartsTheAddressServiceOnlyWhenAllowed() {
        logIn()
        var a = openHome()
        // The prompt must be open as soon as Home opens, and only once.
        var prompt = a.supportFragmentManager.fragments.filterIsInstance<LocationPermissionDialog>().single()
        prompt.requireView().findViewById<View>(R.id.denyTV).performClick(); idle()
        assertTrue(a.supportFragmentManager.fragments.none { it is LocationPermissionDialog })
        // nextService skips Firebase's own measurement service, so analytics starting it cannot
        // decide this null check.
        assertNull(a.nextService())

        // A fresh Home activity is opened, and its prompt is then carried through a turn.
        a = openHome()
        // The device turned with the prompt open: the restored one closes, and the new screen asks again.
        a = a.rotated()
        prompt = a.supportFragmentManager.fragments.filterIsInstance<LocationPermissionDialog>().single()
        // Both permissions are granted before Allow is tapped, so the app finds them held when it
        // acts on the tap.
        shadowOf(app as Application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        prompt.requireView().findViewById<View>(R.id.allowUserAppTV).performClick(); idle()
        assertEquals(AddressFetchService::class.java.name, a.nextService()!!.component!!.className)
    }

    /** A tapped dynamic link that carries [link], here one the browser purchase returns with: the activity the system picks for it. */
    private fun openHomeWithLink(link: String): HomeActivity {
        // A VIEW intent with the BROWSABLE category, as a browser sends for a tapped link; the
        // return link is carried as the "link" query parameter under the dynamic-link prefix.
        val intent = Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE)
            .setData(Uri.parse("https://links.valvovo.test/").buildUpon().appendQueryParameter("link", link).build())
        // Resolving through the package manager checks that the manifest's intent filter sends
        // this URL to HomeActivity at all.
        val handler = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        assertEquals(HomeActivity::class.java.name, handler.name)
        // setClassName makes the intent explicit, so the activity that resolved is the one
        // started.
        return start(intent.setClassName(handler.packageName, handler.name), HomeActivity::class.java)
    }

    @Test
    fun returnLinksOpenThePlansOrProfileSetUp() {
        logIn()
        val a = openHomeWithLink("https://app.valvovo.test/plans?callFrom=profile")
        // idleFor moves the looper clock ahead by a second, which also runs tasks posted with a
        // delay up to that point, not only the ones due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // With callFrom=profile, the Profile tab is selected and the plans screen opens with
        // callFrom passed on unchanged.
        assertTrue(a.top(R.id.frame_home) is ProfileFragment)
        val plans = shadowOf(a).nextStartedActivity
        assertEquals(OtherProfileScreenActivity::class.java.name, plans.component!!.className)
        assertEquals(Keys.SCREEN_TYPES.SUBSCRIPTION_PLAN, plans.getIntExtra("profileScreenOpen", 0))
        assertEquals("profile", plans.getStringExtra("callFrom"))

        // Here callFrom is "Signup", which leads to profile set-up instead of the plans screen.
        val signUp = openHomeWithLink("https://app.valvovo.test/plans?callFrom=Signup")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(SetUpProfileActivity::class.java.name, shadowOf(signUp).nextStartedActivity.component!!.className)

        // Any other link is left alone.
        val other = openHomeWithLink("https://app.valvovo.test/events/400")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The dashboard stays on top, and no activity is started even after two seconds.
        assertTrue(other.top(R.id.frame_home) is HomeFragment)
        assertNull(shadowOf(other).nextStartedActivity)
    }
}

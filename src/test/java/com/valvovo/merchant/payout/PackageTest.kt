/*
 * Drives the package editor hosted in NextActivity, reached from My packages or opened directly,
 * against the test server's packages table, which starts with one seeded package. The helpers fill
 * text fields, pick from the single-choice pickers the editor opens as child fragments, and build
 * the editor from the intent My packages started. Each test saves through doneBT, then checks
 * either the stored row or the toast of the first rule that failed.
 */
package com.valvovo.merchant.payout

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.valvovo.merchant.AppTest
import com.valvovo.merchant.logIn
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.postListing.SingleSelectionFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.valvovo.merchant.row

/** The package editor NextActivity opens from My packages. */
class PackageTest : AppTest() {

    private fun NextActivity.fill(vararg fields: Pair<Int, String>) = fields.forEach { (id, s) -> findViewById<EditText>(id).setText(s) }

    /** Taps row [position] of the single-choice picker behind [field], reopening it until its options have arrived. */
    private fun NextActivity.choose(field: Int, position: Int) {
        // The pickers are children of the editor fragment in frame_next, not of the activity.
        val editor: Fragment = supportFragmentManager.findFragmentById(R.id.frame_next)!!
        waitUntil {
            // Each attempt taps the field to open a picker and idles the looper so the picker's
            // view exists.
            findViewById<View>(field).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val picker = editor.childFragmentManager.fragments.filterIsInstance<SingleSelectionFragment>().lastOrNull()
            val rows = picker?.requireView()?.findViewById<RecyclerView>(R.id.catSubRecycler)
            (rows != null && rows.adapter!!.itemCount > position).also { if (it) rows!!.row(position).performClick() else picker?.dismiss() }
        }
        // Lets the selection's effects on the field run before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun editor(intent: Intent) = Robolectric.buildActivity(NextActivity::class.java, intent).setup().get()

    /**
     * Waits for the one seeded package, so the list has loaded before anything on it is tapped.
     */
    private fun myPackages() = openProfileScreen(Keys.SCREEN_TYPES.MY_PACKAGES).also { a ->
        waitUntil { a.findViewById<RecyclerView>(R.id.packageRV).adapter!!.itemCount == 1 }
    }

    @Test
    fun creatingAnAppointmentPackage() {
        logIn()
        val mine = myPackages()
        mine.findViewById<View>(R.id.addPackagesTV).performClick()
        val a = editor(shadowOf(mine).nextStartedActivity)
        a.choose(R.id.selectListingET, 0)
        a.choose(R.id.durationET, 1)
        // Duration row 1 is shown as 60 followed by the localized minutes label.
        assertEquals("60 " + a.getString(R.string.mins), a.findViewById<EditText>(R.id.durationET).text.toString())
        a.fill(R.id.titleET to "Five visits", R.id.numberOfAppointmentET to "5", R.id.priceET to "150", R.id.discountPriceET to "120")
        a.findViewById<View>(R.id.doneBT).performClick()
        // The new package is the second row, and the editor closes after saving.
        waitUntil { server.state().table("packages").size == 2 && a.isFinishing }
        val p = server.state().table("packages")[1]
        assertEquals("Five visits", p.get("title").asString)
        assertEquals(60, p.get("duration").asInt)
        assertEquals(5, p.get("appointments_count").asInt)
        // Listing row 0 in the picker is stored as listing id 300 in listing_ids.
        assertEquals(300, p.getAsJsonArray("listing_ids")[0].asJsonObject.get("id").asInt)
    }

    @Test
    fun editingAPackageKeepsItsListingAndDuration() {
        logIn()
        val mine = myPackages()
        mine.findViewById<RecyclerView>(R.id.packageRV).row(0).findViewById<View>(R.id.editListing).performClick()
        val a = editor(shadowOf(mine).nextStartedActivity)
        assertEquals("Nutrition consultation", a.findViewById<EditText>(R.id.selectListingET).text.toString())
        a.fill(R.id.priceET to "120")
        a.findViewById<View>(R.id.doneBT).performClick()
        // A live reference to the seeded row, so its price can be polled after the save.
        val pack = server.state().table("packages")[0]
        waitUntil { pack.get("price").asDouble == 120.0 }
        assertEquals(60, pack.get("duration").asInt)
        // Only the price changed; the duration 60 and the discount 90 must survive the edit.
        assertEquals(90.0, pack.get("discount_price").asDouble, 0.0)
    }

    @Test
    fun packageCountAndDiscountRulesThenTheServersCountCheck() { // the checks a user can trip
        logIn()
        val a = editor(Intent(RuntimeEnvironment.getApplication(), NextActivity::class.java)
            .putExtra("profileScreenOpen", Keys.SCREEN_TYPES.MY_PACKAGES))
        a.choose(R.id.selectListingET, 0)
        a.choose(R.id.durationET, 0)
        // 31 appointments trips the count rule first, before the discount rule is reached.
        a.fill(R.id.titleET to "Trio", R.id.numberOfAppointmentET to "31", R.id.priceET to "60", R.id.discountPriceET to "60")
        a.findViewById<View>(R.id.doneBT).performClick()
        assertEquals(a.getString(R.string.please_eneter_appointment_less_then), ShadowToast.getTextOfLatestToast())
        a.fill(R.id.numberOfAppointmentET to "3")
        a.findViewById<View>(R.id.doneBT).performClick()
        // With 3 appointments the discount 60 equals the price 60, so the discount rule fires; its
        // message ends with a space and the price.
        assertEquals(a.getString(R.string.discount_price_less_then_price) + " 60", ShadowToast.getTextOfLatestToast())
        // the session tab lets the discount equal the price; "00" passes the app's zero check, not the server's
        a.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        a.fill(R.id.numberOfAppointmentET to "00")
        a.findViewById<View>(R.id.doneBT).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "The count must be from 1 to 30" }
        // The refused save left the table at its one seeded package.
        assertEquals(1, server.state().table("packages").size)
    }
}

/*
 * Robolectric tests for promo codes, packages, package subscribers and the subscription plan, each
 * opened from a profile screen after logIn. seedPromo puts one promo into the server's promos
 * table and returns that same object. Tests then wait on its fields, and promoList opens the list
 * once that row shows. The promo forms are NextActivity instances built from the intent the list
 * started, and pick fills a date and then a time through the platform picker dialogs. Local checks
 * are read from the toast right after a click, while server results are awaited with waitUntil.
 */
package com.valvovo.merchant.payout

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.valvovo.merchant.AppTest
import com.valvovo.merchant.logIn
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.profile.DialogBottomSheetFragment
import com.valvovo.merchant.subscription.SubscriptionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import com.valvovo.merchant.row
import com.valvovo.merchant.rotated
import com.valvovo.merchant.postListing.MultiSelectionFragment

/** Promo codes, packages, subscribers and the subscription plan, from the Profile's cards. */
class PromoPackageTest : AppTest() {

    /**
     * Builds a promo with id 4242 for _owner 1. promo_type 0, promo_mode 1 and disabled false are
     * what the details test expects to see as percentage discount, auto apply and active. The four
     * id arrays start empty. Callers keep the returned instance, the one added to the table, and
     * wait on its fields.
     */
    private fun seedPromo(): JsonObject {
        val p = JsonObject().apply {
            addProperty("id", 4242); addProperty("_owner", 1); addProperty("promo_code", "SPRING10")
            addProperty("description", "Ten off"); addProperty("start_datetime", "2030-03-01T10:00:00.000Z")
            addProperty("end_datetime", "2030-04-01T10:00:00.000Z"); addProperty("promo_for", 1)
            addProperty("promo_type", 0); addProperty("promo_mode", 1); addProperty("promo_applicable_type", 0)
            addProperty("promo_value", 10.0); addProperty("max_discount_value", 5.0); addProperty("min_order_value", 20.0)
            addProperty("max_allowed_users", 50); addProperty("disabled", false)
            addProperty("multiple_allowed_single_user", false); addProperty("max_allowed_count_single_user", 1)
            for (k in listOf("listings_ids", "categories_ids", "course_ids", "course_category_ids")) add(k, JsonArray())
        }
        server.state().table("promos").add(p)
        return p
    }

    /**
     * Opens the promo list and waits for exactly one row. A promo must be seeded first, or the
     * wait never holds.
     */
    private fun promoList(): Pair<com.valvovo.merchant.profile.OtherProfileScreenActivity, RecyclerView> {
        logIn()
        val a = openProfileScreen(Keys.SCREEN_TYPES.PROMOCODE)
        val list = a.findViewById<RecyclerView>(R.id.rvPromocode)
        waitUntil { list.adapter!!.itemCount == 1 }
        return a to list
    }

    @Test
    fun promoListAndItsDetails() {
        seedPromo()
        val (a, list) = promoList()
        assertEquals("SPRING10", list.row(0).findViewById<TextView>(R.id.tvPromoCode).text.toString())
        list.row(0).findViewById<View>(R.id.tvViewDetails).performClick()
        // The details open as a platform dialog, so ShadowDialog finds them rather than a fragment
        // manager.
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertEquals(a.getString(R.string.percentage_discount), dialog.findViewById<TextView>(R.id.typeTV).text.toString())
        assertEquals(a.getString(R.string.auto_apply), dialog.findViewById<TextView>(R.id.promoTypeTV).text.toString())
        // The start is shown as a month abbreviation, a two-digit day and the year, taken from the
        // seeded start_datetime.
        assertEquals("Mar 01, 2030", dialog.findViewById<TextView>(R.id.startDateTV).text.toString())
        assertEquals(a.getString(R.string.active), dialog.findViewById<TextView>(R.id.activeTV).text.toString())
    }

    /** Sets a date, then a time, in the pickers that [field] opens. */
    private fun pick(field: View, y: Int, m: Int, d: Int, h: Int) {
        // The time picker appears only after the date is confirmed, so the looper is idled between
        // the two. Minutes are always set to 0. Months are zero-based as in DatePickerDialog, so m
        // = 5 is the sixth month.
        field.performClick()
        val date = ShadowDialog.getLatestDialog() as DatePickerDialog
        date.updateDate(y, m, d)
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val time = ShadowDialog.getLatestDialog() as TimePickerDialog
        time.updateTime(h, 0)
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Sets each pair's text on the EditText with that id, in the order given.
     */
    private fun NextActivity.fill(vararg fields: Pair<Int, String>) = fields.forEach { (id, s) -> findViewById<EditText>(id).setText(s) }

    /** The add-promo form, from the promo list's "Add". */
    private fun addPromoForm(): NextActivity {
        // Clicking Add starts NextActivity, which Robolectric only records. The form is built from
        // that recorded intent and brought through setup() to a resumed state.
        logIn()
        val promos = openProfileScreen(Keys.SCREEN_TYPES.PROMOCODE)
        promos.findViewById<View>(R.id.tvAddPromo).performClick()
        return Robolectric.buildActivity(NextActivity::class.java, shadowOf(promos).nextStartedActivity).setup().get()
    }

    @Test
    fun addingAPromoChecksTheFormThenTheServerKeepsIt() {
        val a = addPromoForm()
        // Using next year keeps every picked date in the future.
        val y = Calendar.getInstance().get(Calendar.YEAR) + 1
        // One use per user at the start: the per-user count shows once "Yes" is picked.
        assertFalse(a.findViewById<View>(R.id.edMaxTimePromoApplied).isShown)
        val yes = a.findViewById<View>(R.id.rbYes)
        assertTrue(yes.isShown)
        yes.performClick()
        assertTrue(a.findViewById<View>(R.id.edMaxTimePromoApplied).isShown)
        // The count field can be filled only after rbYes has shown it.
        a.fill(R.id.edMaxTimePromoApplied to "2")
        // "All Listings" at the start: the picker shows only once a "Choose …" option is tapped.
        val picker = a.findViewById<View>(R.id.llCategoryListing)
        assertFalse(picker.isShown)
        a.findViewById<View>(R.id.rbChooseCategory).apply { assertTrue(isShown) }.performClick()
        assertTrue(picker.isShown)
        // Going back to All Listings hides the picker again, so the save needs no listing or
        // category ids.
        a.findViewById<View>(R.id.rbAllProducts).performClick()
        assertFalse(picker.isShown)
        a.fill(R.id.edPromoName to "SUMMER5", R.id.edDiscount to "0", R.id.edDescription to "Summer offer")
        a.findViewById<View>(R.id.tvSave).performClick()
        // A discount of 0 is refused even though no dates are picked yet, so the discount check
        // comes before the date checks.
        assertEquals(a.getString(R.string.discount_shouldbe_greater_than_0), ShadowToast.getTextOfLatestToast())
        // Month index 5, day 1 at hour 9, and month index 6, day 1 at hour 18, give the stored
        // start "-06-01T09:00:00.000Z" and end "-07-01T18:00:00.000Z" after the year, as asserted
        // below.
        pick(a.findViewById(R.id.tvStartDate), y, 5, 1, 9)
        pick(a.findViewById(R.id.tvEndDate), y, 6, 1, 18)
        a.fill(R.id.edDiscount to "5", R.id.edMaxUserAllowed to "40", R.id.edMaxDiscountValue to "3", R.id.edMinOrderAmount to "20")
        a.findViewById<View>(R.id.tvSave).performClick()
        // A successful save writes the promo and also finishes the form.
        waitUntil { server.state().table("promos").isNotEmpty() && a.isFinishing }
        val p = server.state().table("promos").single()
        assertEquals("SUMMER5", p.get("promo_code").asString)
        // No discount type was chosen, so promo_type keeps the form's default 0, and the per-user
        // count takes the 2 entered after rbYes.
        assertEquals(0, p.get("promo_type").asInt)
        assertEquals(3.0, p.get("max_discount_value").asDouble, 0.0)
        assertEquals(2, p.get("max_allowed_count_single_user").asInt)
        assertEquals("$y-06-01T09:00:00.000Z", p.get("start_datetime").asString)
        assertEquals("$y-07-01T18:00:00.000Z", p.get("end_datetime").asString)
    }

    @Test
    fun theCategoryPickerOpenWhenTheDeviceTurnsCloses() {
        val a = addPromoForm()
        a.findViewById<View>(R.id.rbChooseCategory).performClick()
        // Opens the category picker, a MultiSelectionFragment held under the fragment in
        // frame_next, and waits until its view exists.
        a.findViewById<View>(R.id.tvCategoryListing).apply { assertTrue(isShown) }.performClick()
        fun pickers(n: NextActivity) = n.supportFragmentManager.findFragmentById(R.id.frame_next)!!.childFragmentManager.fragments.filterIsInstance<MultiSelectionFragment>()
        waitUntil { pickers(a).any { it.view != null } }
        // The activity recreated by rotation holds no picker.
        assertTrue(pickers(a.rotated()).isEmpty())
    }

    @Test
    fun promoEndTimeMustFollowTheStartAndTheServerRefusesATakenCode() { // rules a user can trip
        seedPromo()
        logIn()
        // Opens the add form directly with ADD_PROMO rather than through the list; the seeded
        // SPRING10 matters only for the duplicate check at the end.
        val a = Robolectric.buildActivity(NextActivity::class.java, Intent(RuntimeEnvironment.getApplication(), NextActivity::class.java)
            .putExtra("profileScreenOpen", Keys.SCREEN_TYPES.ADD_PROMO)).setup().get()
        a.findViewById<View>(R.id.tvEndDate).performClick()
        // The end picker refuses to open before a start is picked.
        assertEquals(a.getString(R.string.please_select_start_date), ShadowToast.getTextOfLatestToast())
        val y = Calendar.getInstance().get(Calendar.YEAR) + 1
        pick(a.findViewById(R.id.tvStartDate), y, 5, 10, 9)
        pick(a.findViewById(R.id.tvEndDate), y, 5, 10, 8)
        // With both on the same day, an end at 8 after a start at 9 is refused with
        // please_select_valid_end_time, and the end field stays empty.
        assertEquals(a.getString(R.string.please_select_valid_end_time), ShadowToast.getTextOfLatestToast())
        assertEquals("", a.findViewById<TextView>(R.id.tvEndDate).text.toString())
        // A start on a month's last day takes an end on the next month's first day.
        pick(a.findViewById(R.id.tvStartDate), y, 0, 31, 9)
        // Month 0 day 31 at 9 to month 1 day 1 at 8: the end's hour is earlier but its day is
        // later, so the end is kept.
        pick(a.findViewById(R.id.tvEndDate), y, 1, 1, 8)
        assertNotEquals("", a.findViewById<TextView>(R.id.tvEndDate).text.toString())
        // An end well after the start is picked again before saving.
        pick(a.findViewById(R.id.tvEndDate), y, 5, 11, 8)
        // "spring10" differs only in case from the seeded "SPRING10". The server's refusal is
        // awaited, and the table still holds one promo.
        a.fill(R.id.edPromoName to "spring10", R.id.edDiscount to "5", R.id.edDescription to "Again", R.id.edMaxUserAllowed to "40",
            R.id.edMaxDiscountValue to "3", R.id.edMinOrderAmount to "20")
        a.findViewById<View>(R.id.tvSave).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "This promo code already exists" }
        assertEquals(1, server.state().table("promos").size)
    }

    @Test
    fun editingAPromoSavesTheNewValue() {
        // the spinner reports a pick after layout, as the platform does, not inside setSelection
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        // The finally block clears the property even if the edit fails, so the property does not
        // carry over into later tests.
        try { editPromo() } finally { System.clearProperty("robolectric.useRealSpinnerSelection") }
    }

    private fun editPromo() {
        // Seeds multiple uses allowed with a count of 2, so the check can show that the edit form
        // keeps them.
        val p = seedPromo().apply { addProperty("multiple_allowed_single_user", true); addProperty("max_allowed_count_single_user", 2) }
        val (a, list) = promoList()
        list.row(0).findViewById<View>(R.id.tvViewDetails).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvedit).performClick()
        // tvedit in the details dialog starts NextActivity. The edit form is built from that
        // intent and opens already filled with the promo's code.
        val edit = Robolectric.buildActivity(NextActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        assertEquals("SPRING10", edit.findViewById<EditText>(R.id.edPromoName).text.toString())
        edit.fill(R.id.edDiscount to "15")
        edit.findViewById<View>(R.id.tvSave).performClick()
        // The wait reads the seeded object itself. Fields the form left alone, namely the start
        // time, the max discount of 5.0 and promo_mode 1, must come back unchanged.
        waitUntil { p.get("promo_value").asDouble == 15.0 }
        assertEquals("2030-03-01T10:00:00.000Z", p.get("start_datetime").asString)
        assertEquals(5.0, p.get("max_discount_value").asDouble, 0.0)
        assertEquals(1, p.get("promo_mode").asInt)
        // The uses per user that the form shows are kept.
        assertTrue(p.get("multiple_allowed_single_user").asBoolean)
        assertEquals(2, p.get("max_allowed_count_single_user").asInt)
    }

    @Test
    fun pausingAPromoIsKeptByTheServer() {
        val p = seedPromo()
        val (a, list) = promoList()
        // The row's switch labels an enabled promo as active, and one click sets disabled on the
        // stored promo.
        assertEquals(a.getString(R.string.active), list.row(0).findViewById<CompoundButton>(R.id.dutySwitch).text.toString())
        list.row(0).findViewById<CompoundButton>(R.id.dutySwitch).performClick()
        waitUntil { p.get("disabled").asBoolean }
    }

    @Test
    fun deletingAPromoAsksFirst() {
        seedPromo()
        val (a, list) = promoList()
        list.row(0).findViewById<View>(R.id.tvViewDetails).performClick()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDelete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val confirm = a.top().childFragmentManager.fragments.filterIsInstance<DialogBottomSheetFragment>().single()
        // The promo still exists while the confirmation is open; only submitBT deletes it. After
        // that, the emptied list shows errorTV.
        assertEquals(1, server.state().table("promos").size)
        confirm.requireView().findViewById<View>(R.id.submitBT).performClick()
        waitUntil { server.state().table("promos").isEmpty() && a.findViewById<View>(R.id.errorTV).visibility == View.VISIBLE }
    }

    @Test
    fun packagesListAndTheirSwitch() {
        logIn()
        val a = openProfileScreen(Keys.SCREEN_TYPES.MY_PACKAGES)
        val list = a.findViewById<RecyclerView>(R.id.packageRV)
        // The package list must hold a single package before its name and switch are read.
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals("Starter pack", list.row(0).findViewById<TextView>(R.id.packageNameTV).text.toString())
        assertEquals(a.getString(R.string.active), list.row(0).findViewById<Switch>(R.id.dutySwitch).text.toString())
        list.row(0).findViewById<Switch>(R.id.dutySwitch).performClick()
        val pack = server.state().table("packages")[0]
        // Clicking the switch turns is_active off on the first row of the server's packages table.
        waitUntil { !pack.get("is_active").asBoolean }
    }

    @Test
    fun subscribersOfMyPackages() {
        logIn()
        val a = openProfileScreen(Keys.SCREEN_TYPES.PACKAGES_SUBSCRIBERS)
        val list = a.findViewById<RecyclerView>(R.id.subscriberRV)
        // The safe call covers an adapter not yet set when the wait starts; two subscribers are
        // expected.
        waitUntil { list.adapter?.itemCount == 2 }
        assertEquals("Alex Rivera", list.row(0).findViewById<TextView>(R.id.nameTV).text.toString())
    }

    @Test
    fun subscriptionPlanNeedsAPurchaseThenShowsThePlanAndItsUpgradeLink() {
        // With plans turned on and none bought, the screen shows SubscriptionFragment instead of a
        // plan.
        server.state().setConfig("hasSubscriptionPlans", true)
        logIn()
        val none = openProfileScreen(Keys.SCREEN_TYPES.SUBSCRIPTION_PLAN, "profile")
        waitUntil { none.supportFragmentManager.fragments.any { it is SubscriptionFragment } }

        // After the purchase is recorded, the test logs in and opens the screen again. The screen
        // then shows plan Pro with a 30-day period.
        server.state().markPlanBought("expert@valvovo.test", true)
        logIn()
        val a = openProfileScreen(Keys.SCREEN_TYPES.SUBSCRIPTION_PLAN, "profile")
        waitUntil { a.findViewById<TextView>(R.id.planeNameTV).text == "Pro" }
        assertEquals("30 " + a.getString(R.string.days), a.findViewById<TextView>(R.id.timePeriodTV).text.toString())
        // upgradeBT starts an ACTION_VIEW intent. Its data ends with the subscriptions page,
        // expert_id=1 and callFrom=profile, the same "profile" passed to openProfileScreen.
        a.findViewById<View>(R.id.upgradeBT).performClick()
        var browser: Intent? = null
        waitUntil { shadowOf(a).nextStartedActivity?.also { browser = it } != null }
        assertEquals(Intent.ACTION_VIEW, browser!!.action)
        assertTrue(browser!!.dataString!!.endsWith("app_pages/subscriptions?expert_id=1&callFrom=profile"))
    }
}


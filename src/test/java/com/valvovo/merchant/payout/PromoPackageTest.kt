package com.valvovo.merchant.payout

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.valvovo.merchant.AppTest
import com.valvovo.merchant.R
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.profile.DialogBottomSheetFragment
import com.valvovo.merchant.subscription.SubscriptionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 85-95: promo codes, packages, subscribers and the subscription plan, from the Profile's cards. */
class PromoPackageTest : AppTest() {

    private fun seedPromo(): JsonObject {
        val p = JsonObject().apply {
            addProperty("id", 4242); addProperty("_owner", 1); addProperty("promo_code", "SPRING10")
            addProperty("description", "Ten off"); addProperty("start_datetime", "2030-03-01T10:00:00.000Z")
            addProperty("end_datetime", "2030-04-01T10:00:00.000Z"); addProperty("promo_for", 1)
            addProperty("promo_type", 0); addProperty("promo_mode", 1); addProperty("promo_applicable_type", 0)
            addProperty("promo_value", 10.0); addProperty("max_discount_value", 5.0); addProperty("min_order_value", 20.0)
            addProperty("max_allowed_users", 50); addProperty("disabled", false)
            for (k in listOf("listings_ids", "categories_ids", "course_ids", "course_category_ids")) add(k, JsonArray())
        }
        server.state().table("promos").add(p)
        return p
    }

    private fun promoList(): Pair<com.valvovo.merchant.profile.OtherProfileScreenActivity, RecyclerView> {
        logIn()
        val a = openProfileScreen(Keys.SCREEN_TYPES.PROMOCODE)
        val list = a.findViewById<RecyclerView>(R.id.rvPromocode)
        waitUntil { list.adapter!!.itemCount == 1 }
        return a to list
    }

    @Test
    fun promoListAndItsDetails() { // job 85
        seedPromo()
        val (a, list) = promoList()
        assertEquals("SPRING10", list.row(0).findViewById<TextView>(R.id.tvPromoCode).text.toString())
        list.row(0).findViewById<View>(R.id.tvViewDetails).performClick()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertEquals(a.getString(R.string.percentage_discount), dialog.findViewById<TextView>(R.id.typeTV).text.toString())
        assertEquals(a.getString(R.string.auto_apply), dialog.findViewById<TextView>(R.id.promoTypeTV).text.toString())
        assertEquals("Mar 01, 2030", dialog.findViewById<TextView>(R.id.startDateTV).text.toString())
        assertEquals(a.getString(R.string.active), dialog.findViewById<TextView>(R.id.activeTV).text.toString())
    }

    @Test
    fun pausingAPromoIsKeptByTheServer() { // job 88
        val p = seedPromo()
        val (_, list) = promoList()
        list.row(0).findViewById<Switch>(R.id.dutySwitch).performClick()
        waitUntil { p.get("disabled").asBoolean }
    }

    @Test
    fun deletingAPromoAsksFirst() { // job 89
        seedPromo()
        val (a, list) = promoList()
        list.row(0).findViewById<View>(R.id.tvViewDetails).performClick()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDelete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val confirm = a.top().childFragmentManager.fragments.filterIsInstance<DialogBottomSheetFragment>().single()
        assertEquals(1, server.state().table("promos").size)
        confirm.requireView().findViewById<View>(R.id.submitBT).performClick()
        waitUntil { server.state().table("promos").isEmpty() && a.findViewById<View>(R.id.errorTV).visibility == View.VISIBLE }
    }

    @Test
    fun packagesListAndTheirSwitch() { // jobs 90 and 93
        logIn()
        val a = openProfileScreen(Keys.SCREEN_TYPES.MY_PACKAGES)
        val list = a.findViewById<RecyclerView>(R.id.packageRV)
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals("Starter pack", list.row(0).findViewById<TextView>(R.id.packageNameTV).text.toString())
        list.row(0).findViewById<Switch>(R.id.dutySwitch).performClick()
        val pack = server.state().table("packages")[0]
        waitUntil { !pack.get("is_active").asBoolean }
    }

    @Test
    fun subscribersOfMyPackages() { // job 94
        logIn()
        val a = openProfileScreen(Keys.SCREEN_TYPES.PACKAGES_SUBSCRIBERS)
        val list = a.findViewById<RecyclerView>(R.id.subscriberRV)
        waitUntil { list.adapter?.itemCount == 2 }
        assertEquals("Alex Rivera", list.row(0).findViewById<TextView>(R.id.nameTV).text.toString())
    }

    @Test
    fun subscriptionPlanNeedsAPurchaseThenShowsThePlanAndItsUpgradeLink() { // job 95
        server.state().setConfig("hasSubscriptionPlans", true)
        logIn()
        val none = openProfileScreen(Keys.SCREEN_TYPES.SUBSCRIPTION_PLAN, "profile")
        waitUntil { none.supportFragmentManager.fragments.any { it is SubscriptionFragment } }

        server.state().markPlanBought("expert@valvovo.test", true)
        logIn()
        val a = openProfileScreen(Keys.SCREEN_TYPES.SUBSCRIPTION_PLAN, "profile")
        waitUntil { a.findViewById<TextView>(R.id.planeNameTV).text == "Pro" }
        assertEquals("30 " + a.getString(R.string.days), a.findViewById<TextView>(R.id.timePeriodTV).text.toString())
        a.findViewById<View>(R.id.upgradeBT).performClick()
        var browser: Intent? = null
        waitUntil { shadowOf(a).nextStartedActivity?.also { browser = it } != null }
        assertEquals(Intent.ACTION_VIEW, browser!!.action)
        assertTrue(browser!!.dataString!!.endsWith("app_pages/subscriptions?expert_id=1&callFrom=profile"))
    }
}

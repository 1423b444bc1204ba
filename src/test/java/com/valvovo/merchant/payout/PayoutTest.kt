package com.valvovo.merchant.payout

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.merchant.AppTest
import com.valvovo.merchant.R
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.profile.DialogBottomSheetFragment
import com.valvovo.merchant.profile.payout.AddAccountFragment
import com.valvovo.merchant.profile.payout.CommissionRateFragment
import com.valvovo.merchant.profile.payout.PayfastConnectFragment
import com.valvovo.merchant.profile.payout.StripConnectFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 75-84: payouts and payout accounts, from the Profile's Payout card. */
class PayoutTest : AppTest() {

    private fun accounts() = server.state().table("payout_accounts")

    @Test
    fun payoutsShowPaidBookingsAndTheCommissionRate() { // job 75
        logIn()
        val a = openProfileScreen(Keys.SCREEN_TYPES.PAYOUT)
        waitUntil { a.findViewById<TextView>(R.id.totalTrsTV).text == "3" }
        val rows = a.findViewById<RecyclerView>(R.id.transactionRecyclerView)
        rows.row(0).findViewById<View>(R.id.commission).performClick()
        assertEquals("10% commission on each booking", ShadowToast.getTextOfLatestToast())
        a.findViewById<View>(R.id.viewCommissionTV).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = a.top().childFragmentManager.fragments.filterIsInstance<CommissionRateFragment>().single()
        assertEquals("10", sheet.requireView().findViewById<TextView>(R.id.desTV).text.toString())
    }

    private fun openAccounts(): Pair<com.valvovo.merchant.profile.OtherProfileScreenActivity, RecyclerView> {
        logIn()
        val a = openProfileScreen(Keys.SCREEN_TYPES.PAYOUT)
        waitUntil { a.findViewById<TextView>(R.id.totalTrsTV).text == "3" }
        a.findViewById<Button>(R.id.addAccountBT).performClick()
        val list = a.findViewById<RecyclerView>(R.id.accountRecyclerView)
        waitUntil { a.top() is AddAccountFragment && list.adapter!!.itemCount == 5 }
        return a to list
    }

    @Test
    fun addAccountListsEveryGateway() { // job 76
        val (_, list) = openAccounts()
        assertEquals("Stripe", list.row(0).findViewById<TextView>(R.id.payoutnameTV).text.toString())
        assertEquals("PayFast", list.row(4).findViewById<TextView>(R.id.payoutnameTV).text.toString())
    }

    @Test
    fun stripeConnectChecksTheFieldsThenAddsAPendingAccount() { // job 77
        val (a, list) = openAccounts()
        list.row(0).findViewById<View>(R.id.connectTV).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val f = a.top() as StripConnectFragment
        val v = f.requireView()
        v.findViewById<EditText>(R.id.businessNameET).setText("Maya Stone")
        v.findViewById<EditText>(R.id.emailET).setText("maya@bank")
        v.findViewById<View>(R.id.saveBTT).performClick()
        assertEquals(a.getString(R.string.email_field_invalid), ShadowToast.getTextOfLatestToast())
        v.findViewById<EditText>(R.id.emailET).setText("maya@bank.test")
        v.findViewById<EditText>(R.id.accountET).setText("1234")
        v.findViewById<View>(R.id.saveBTT).performClick()
        assertEquals(a.getString(R.string.please_enter_valid_account_number), ShadowToast.getTextOfLatestToast())
        v.findViewById<EditText>(R.id.accountET).setText("000123456789")
        v.findViewById<EditText>(R.id.businessTypeET).setText("Individual")
        v.findViewById<View>(R.id.saveBTT).performClick()
        waitUntil { accounts().isNotEmpty() && a.top() is AddAccountFragment }
        assertEquals(1, accounts()[0].get("status").asInt)
        assertEquals("individual", accounts()[0].getAsJsonObject("details").get("type").asString)
    }

    @Test
    fun payfastRefusesAnEmptyIdThenConnectsAndDeleteRemovesIt() { // jobs 82 and 84
        val (a, list) = openAccounts()
        list.row(4).findViewById<View>(R.id.connectTV).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val v = (a.top() as PayfastConnectFragment).requireView()
        v.findViewById<View>(R.id.saveBT).performClick()
        assertEquals(a.getString(R.string.please_enter_payfast_id), ShadowToast.getTextOfLatestToast())
        v.findViewById<EditText>(R.id.edPayfastId).setText("10000100")
        v.findViewById<View>(R.id.saveBT).performClick()
        waitUntil { accounts().isNotEmpty() && a.top() is AddAccountFragment }
        val again = a.findViewById<RecyclerView>(R.id.accountRecyclerView)
        waitUntil { again.adapter!!.itemCount == 5 }
        assertEquals("10000100", again.row(4).findViewById<TextView>(R.id.accountNumberTV).text.toString())
        again.row(4).findViewById<View>(R.id.deleteIV).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val confirm = a.top().childFragmentManager.fragments.filterIsInstance<DialogBottomSheetFragment>().single()
        confirm.requireView().findViewById<View>(R.id.submitBT).performClick()
        waitUntil { accounts().isEmpty() }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("deleted"))
    }
}

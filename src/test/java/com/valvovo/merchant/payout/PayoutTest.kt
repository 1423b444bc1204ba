/*
 * Robolectric tests of the payout screens, run against a test server whose tables the tests seed
 * and read through server.state(). Each test logs in, opens a profile screen by its
 * Keys.SCREEN_TYPES value, drives views with clicks and setText, then waits on the UI or on the
 * payout_accounts table. openAccounts is the shared way into the gateway list of five rows. The
 * connect-form tests pick a row by index and submit bad input first to check the toast. They then
 * submit valid input and end back on AddAccountFragment with the stored row checked. Toasts
 * asserted straight after a click are already shown when performClick returns, while those read
 * inside waitUntil appear only later.
 */
package com.valvovo.merchant.payout

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.merchant.AppTest
import com.valvovo.merchant.logIn
import com.google.gson.JsonParser
import com.valvovo.merchant.R
import com.valvovo.merchant.WebViewActivity
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.profile.DialogBottomSheetFragment
import com.valvovo.merchant.profile.payout.AddAccountFragment
import com.valvovo.merchant.profile.payout.CommissionRateFragment
import com.valvovo.merchant.profile.payout.PagarConnectFragment
import com.valvovo.merchant.profile.payout.PayfastConnectFragment
import com.valvovo.merchant.profile.payout.PaypalConnectFragment
import com.valvovo.merchant.profile.payout.RazorpayConnectFragment
import com.valvovo.merchant.profile.payout.StripConnectFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL
import com.valvovo.merchant.row
import com.valvovo.merchant.rotated

/** Payouts and payout accounts, from the Profile's Payout card. */
class PayoutTest : AppTest() {

    /**
     * Calls server.state().table on every use, so waitUntil conditions built on it see rows that
     * the app adds or deletes while the test waits.
     */
    private fun accounts() = server.state().table("payout_accounts")

    @Test
    fun payoutsShowPaidBookingsAndTheCommissionRate() {
        logIn()
        val a = openProfileScreen(Keys.SCREEN_TYPES.PAYOUT)
        // Waiting for totalTrsTV to read 3 means the transactions have loaded, and with them
        // loaded the empty-state illustration must be hidden.
        waitUntil { a.findViewById<TextView>(R.id.totalTrsTV).text == "3" }
        assertEquals(View.GONE, a.findViewById<View>(R.id.illustrationView).visibility)
        val rows = a.findViewById<RecyclerView>(R.id.transactionRecyclerView)
        // Tapping the first transaction's commission toasts the rate, and the same 10 appears in
        // desTV of the CommissionRateFragment sheet opened from viewCommissionTV.
        rows.row(0).findViewById<View>(R.id.commission).performClick()
        assertEquals("10% commission on each booking", ShadowToast.getTextOfLatestToast())
        a.findViewById<View>(R.id.viewCommissionTV).performClick()
        // Idling the main looper runs the pending fragment transaction, so the sheet is attached
        // to the top fragment's child manager before it is looked up; single() fails on zero
        // sheets or more than one.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = a.top().childFragmentManager.fragments.filterIsInstance<CommissionRateFragment>().single()
        assertEquals("10", sheet.requireView().findViewById<TextView>(R.id.desTV).text.toString())
        // The device turned with the sheet open: the screen comes back, without the sheet.
        val turned = a.rotated()
        // The recreated activity loads its data again, so the wait on totalTrsTV repeats before
        // checking that no CommissionRateFragment came back.
        waitUntil { turned.findViewById<TextView>(R.id.totalTrsTV).text == "3" }
        assertTrue(turned.top().childFragmentManager.fragments.none { it is CommissionRateFragment })
    }

    /** The accounts list, reached from Payouts through [wayIn]: the Connect card's, or with an account its card's details. */
    private fun openAccounts(wayIn: Int = R.id.connectTopTV): Pair<com.valvovo.merchant.profile.OtherProfileScreenActivity, RecyclerView> {
        // Opens Payouts and waits for the three transactions, then clicks wayIn, which must be
        // shown. Without an account, the default connectTopTV leads in; with a seeded account,
        // viewDetailTV does. Tests rely on the row order in the returned list: 0 opens
        // StripConnectFragment, 1 RazorpayConnectFragment, 2 PaypalConnectFragment, 3
        // PagarConnectFragment and 4 PayfastConnectFragment.
        logIn()
        val a = openProfileScreen(Keys.SCREEN_TYPES.PAYOUT)
        waitUntil { a.findViewById<TextView>(R.id.totalTrsTV).text == "3" }
        val connect = a.findViewById<View>(wayIn)
        assertTrue(connect.isShown)
        connect.performClick()
        // The condition checks both the top fragment and a count of five rows, so the returned
        // RecyclerView is already filled.
        waitUntil { a.top() is AddAccountFragment && a.findViewById<RecyclerView>(R.id.accountRecyclerView).adapter!!.itemCount == 5 }
        return a to a.findViewById(R.id.accountRecyclerView)
    }

    @Test
    fun addAccountListsEveryGateway() {
        server.state().table("bookings").clear() // neither transactions nor accounts, as a new expert has
        logIn()
        val a = openProfileScreen(Keys.SCREEN_TYPES.PAYOUT)
        // With no bookings the illustration shows, and noCardAdd stays hidden; addAccountBT is
        // then the way to AddAccountFragment.
        waitUntil { a.findViewById<View>(R.id.illustrationView).isShown }
        assertFalse(a.findViewById<View>(R.id.noCardAdd).isShown)
        val add = a.findViewById<Button>(R.id.addAccountBT)
        assertTrue(add.isShown)
        add.performClick()
        waitUntil { a.top() is AddAccountFragment && a.findViewById<RecyclerView>(R.id.accountRecyclerView).adapter!!.itemCount == 5 }
        val list = a.findViewById<RecyclerView>(R.id.accountRecyclerView)
        // Only the ends of the list are checked, the name in the first row and the name in the
        // fifth.
        assertEquals("Stripe", list.row(0).findViewById<TextView>(R.id.payoutnameTV).text.toString())
        assertEquals("PayFast", list.row(4).findViewById<TextView>(R.id.payoutnameTV).text.toString())
    }

    @Test
    fun stripeConnectChecksTheFieldsThenAddsAPendingAccount() {
        val (a, list) = openAccounts()
        list.row(0).findViewById<View>(R.id.connectTV).performClick()
        // Idling lets the replace transaction finish, so top() is the connect form when it is
        // cast.
        shadowOf(Looper.getMainLooper()).idle()
        val f = a.top() as StripConnectFragment
        val v = f.requireView()
        v.findViewById<EditText>(R.id.businessNameET).setText("Maya Stone")
        v.findViewById<EditText>(R.id.emailET).setText("maya@bank")
        // The account field is still empty, yet the toast is email_field_invalid, so the email is
        // checked before the account number.
        v.findViewById<View>(R.id.saveBTT).performClick()
        assertEquals(a.getString(R.string.email_field_invalid), ShadowToast.getTextOfLatestToast())
        v.findViewById<EditText>(R.id.emailET).setText("maya@bank.test")
        v.findViewById<EditText>(R.id.accountET).setText("1234")
        // Four digits fail the account-number check, while the twelve-digit value set next passes.
        v.findViewById<View>(R.id.saveBTT).performClick()
        assertEquals(a.getString(R.string.please_enter_valid_account_number), ShadowToast.getTextOfLatestToast())
        v.findViewById<EditText>(R.id.accountET).setText("000123456789")
        v.findViewById<EditText>(R.id.businessTypeET).setText("Individual")
        // Once the business type is filled the save goes through, the row reaches the server and
        // the gateway list is on top again.
        v.findViewById<View>(R.id.saveBTT).performClick()
        waitUntil { accounts().isNotEmpty() && a.top() is AddAccountFragment }
        // A new account is stored with status 1, the same value the seeded pending account carries
        // in the verification test. The typed "Individual" is stored lowercased as "individual".
        assertEquals(1, accounts()[0].get("status").asInt)
        assertEquals("individual", accounts()[0].getAsJsonObject("details").get("type").asString)
    }

    @Test
    fun payfastRefusesAnEmptyIdThenConnectsAndDeleteRemovesIt() {
        val (a, list) = openAccounts()
        list.row(4).findViewById<View>(R.id.connectTV).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val v = (a.top() as PayfastConnectFragment).requireView()
        // Saving with the id field empty is refused at once with please_enter_payfast_id.
        v.findViewById<View>(R.id.saveBT).performClick()
        assertEquals(a.getString(R.string.please_enter_payfast_id), ShadowToast.getTextOfLatestToast())
        v.findViewById<EditText>(R.id.edPayfastId).setText("10000100")
        v.findViewById<View>(R.id.saveBT).performClick()
        waitUntil { accounts().isNotEmpty() && a.top() is AddAccountFragment }
        // The list is looked up again after saving, because the gateway list fragment is shown
        // anew.
        val again = a.findViewById<RecyclerView>(R.id.accountRecyclerView)
        // The fifth row shows the entered id in accountNumberTV once the refreshed rows are bound.
        waitUntil { again.adapter!!.itemCount == 5 && again.row(4).findViewById<TextView>(R.id.accountNumberTV).text == "10000100" }
        again.row(4).findViewById<View>(R.id.deleteIV).performClick()
        // The delete icon only opens a DialogBottomSheetFragment; the account is removed after
        // submitBT is clicked, and then a toast containing "deleted" shows.
        shadowOf(Looper.getMainLooper()).idle()
        val confirm = a.top().childFragmentManager.fragments.filterIsInstance<DialogBottomSheetFragment>().single()
        confirm.requireView().findViewById<View>(R.id.submitBT).performClick()
        waitUntil { accounts().isEmpty() && ShadowToast.getTextOfLatestToast().contains("deleted") }
    }

    @Test
    fun pendingStripeDetailOpensItsLinkAndTheRefreshShowsItVerified() {
        // Seeds an account with status 1 and details.account_status "pending" for _owner 1, so the
        // list opens through viewDetailTV and row 0 shows the stored status text.
        accounts().add(JsonParser.parseString("""{"id": 77, "_owner": 1, "payment_gateway_id": 3, "status": 1, "details": {
            "email": "maya@bank.test", "type": "individual", "account_status": "pending",
            "stripe_account_details": {"name": "Maya Stone", "account_number": "000123456789"}}}""").asJsonObject)
        val (a, list) = openAccounts(R.id.viewDetailTV)
        assertEquals("pending", list.row(0).findViewById<TextView>(R.id.statusTV).text.toString())
        list.row(0).findViewById<View>(R.id.stripDetailTV).performClick()
        var web: Intent? = null
        // peekNextStartedActivity leaves the intent queued, and keeping it in web lets
        // receiveResult answer that same request.
        waitUntil { shadowOf(a).peekNextStartedActivity()?.also { web = it } != null }
        assertEquals(WebViewActivity::class.java.name, web!!.component!!.className)
        // The web view is handed its page through the url_webview extra, which must point at the
        // verify page.
        val link = web!!.getStringExtra("url_webview")!!
        assertTrue(link, link.contains("/app_pages/stripe_verify?code="))
        // the user finishes the verification on the page the web view shows
        URL(server.url() + "/app_pages" + link.substringAfter("/app_pages")).readText()
        // Returning RESULT_OK with an empty Intent makes the list show "verified". After that the
        // detail link is hidden and the stored status has moved from 1 to 2.
        shadowOf(a).receiveResult(web, Activity.RESULT_OK, Intent())
        waitUntil { list.row(0).findViewById<TextView>(R.id.statusTV).text == "verified" }
        assertEquals(View.GONE, list.row(0).findViewById<View>(R.id.stripDetailTV).visibility)
        assertEquals(2, accounts()[0].get("status").asInt)
    }

    @Test
    fun razorpayNeedsTheTermsAndAValidIfscThenConnects() {
        val (a, list) = openAccounts()
        list.row(1).findViewById<View>(R.id.connectTV).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val v = (a.top() as RazorpayConnectFragment).requireView()
        // All eight fields are filled first, so on the first save the only thing missing is the
        // terms checkbox.
        listOf(R.id.nameET to "Maya Stone", R.id.emailET to "maya@bank.test", R.id.businessNameET to "Maya Foods",
            R.id.businessTypeET to "Individual", R.id.accountET to "000123456789", R.id.ifscCodeET to "HDFC12345",
            R.id.accountType to "Savings", R.id.beneficiaryNameET to "Maya Stone")
            .forEach { (id, text) -> v.findViewById<EditText>(id).setText(text) }
        v.findViewById<View>(R.id.saveBTT).performClick()
        assertEquals(a.getString(R.string.Please_agree_term_conditions), ShadowToast.getTextOfLatestToast())
        v.findViewById<CheckBox>(R.id.razeyPaycheckbox).isChecked = true
        v.findViewById<View>(R.id.saveBTT).performClick()
        // The IFSC refusal is read inside waitUntil, unlike the earlier toasts; "HDFC12345" is
        // refused here, and "hdfc0001234" is accepted next.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Please enter a valid IFSC code" }
        v.findViewById<EditText>(R.id.ifscCodeET).setText("hdfc0001234")
        v.findViewById<View>(R.id.saveBTT).performClick()
        waitUntil { accounts().isNotEmpty() && a.top() is AddAccountFragment }
        val d = accounts()[0].getAsJsonObject("details")
        // The IFSC is stored uppercased and the account type lowercased: "hdfc0001234" becomes
        // "HDFC0001234", and "Savings" becomes "savings".
        assertEquals("HDFC0001234", d.get("ifsc_code").asString)
        assertEquals("savings", d.get("account_type").asString)
    }

    @Test
    fun paypalByPhoneThenItsEditOpensThePaypalForm() {
        val (a, list) = openAccounts()
        list.row(2).findViewById<View>(R.id.connectTV).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val v = (a.top() as PaypalConnectFragment).requireView()
        v.findViewById<EditText>(R.id.emailET).setText("maya@")
        v.findViewById<View>(R.id.saveBT).performClick()
        assertEquals(a.getString(R.string.email_field_invalid), ShadowToast.getTextOfLatestToast())
        // Switching to the phone option clears the email field, and the next save asks for a phone
        // number instead.
        v.findViewById<View>(R.id.phoneRB).performClick()
        assertEquals("", v.findViewById<EditText>(R.id.emailET).text.toString())
        v.findViewById<View>(R.id.saveBT).performClick()
        assertEquals(a.getString(R.string.please_enter_your_phone_number), ShadowToast.getTextOfLatestToast())
        v.findViewById<EditText>(R.id.phoneNoET).setText("5550100")
        v.findViewById<View>(R.id.saveBT).performClick()
        waitUntil { accounts().isNotEmpty() && a.top() is AddAccountFragment }
        // The stored details.type is "PHONE". The third list row shows it in statusHolder, and its
        // edit icon reopens the same PaypalConnectFragment form.
        assertEquals("PHONE", accounts()[0].getAsJsonObject("details").get("type").asString)
        val again = a.findViewById<RecyclerView>(R.id.accountRecyclerView)
        waitUntil { again.adapter!!.itemCount == 5 && again.row(2).findViewById<TextView>(R.id.statusHolder).text == "PHONE" }
        again.row(2).findViewById<View>(R.id.edit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.top() is PaypalConnectFragment)
    }

    @Test
    fun pagarNeedsEveryFieldThenConnects() {
        val (a, list) = openAccounts()
        list.row(3).findViewById<View>(R.id.connectTV).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val v = (a.top() as PagarConnectFragment).requireView()
        // An empty form is refused first on the bank account number.
        v.findViewById<View>(R.id.saveBTT).performClick()
        assertEquals(a.getString(R.string.please_enter_bank_account_number), ShadowToast.getTextOfLatestToast())
        // Every field but edConta is filled, so the second save is refused on please_enter_conta
        // alone.
        listOf(R.id.edBankNumber to "12345", R.id.edAgency to "0001", R.id.edAgencyDV to "1", R.id.edBankCode to "341",
            R.id.edAccountDigitOBS to "7", R.id.edFullName to "Maya Stone ME", R.id.edDocumentNumber to "12345678909")
            .forEach { (id, text) -> v.findViewById<EditText>(id).setText(text) }
        v.findViewById<View>(R.id.saveBTT).performClick()
        assertEquals(a.getString(R.string.please_enter_conta), ShadowToast.getTextOfLatestToast())
        v.findViewById<EditText>(R.id.edConta).setText("corrente")
        v.findViewById<View>(R.id.saveBTT).performClick()
        waitUntil { accounts().isNotEmpty() && a.top() is AddAccountFragment }
        val again = a.findViewById<RecyclerView>(R.id.accountRecyclerView)
        // In this gateway's row, statusTV shows the entered full name, not a status.
        waitUntil { again.adapter!!.itemCount == 5 && again.row(3).findViewById<TextView>(R.id.statusTV).text == "Maya Stone ME" }
    }
}

/*
 * Shows the merchant's payout screen. Creating the view wires the click targets and requests
 * payout data from the REST API. On success the response is stored in payoutData, and
 * setPayoutSelectView runs first because it rebuilds coneectedList, which the success handler then
 * reads to decide which cards and layouts are shown. setTransactionAdapter fills the transaction
 * list from the same payoutData. Clicks open the add-account screen, go back, or show the
 * commission dialog once data has loaded.
 */
package com.valvovo.merchant.profile.payout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.PayoutsModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.adapter.PayoutsAdapter
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

/**
 * Acts as the click listener for its own views, so every click passes through onClick.
 */
class PayoutFragment : BaseFragment() {

    private lateinit var payoutData: PayoutsModel
    var notConnected = 0
    /**
     * pending and connected are compared against each account's status in setPayoutSelectView; an
     * account with any other status goes into neither text list nor coneectedList.
     */
    var pending = 1
    var connected = 2
    /**
     * Holds the gateway ids of accounts whose status is pending or connected; it is replaced with
     * a fresh list on each successful load.
     */
    var coneectedList = ArrayList<Int>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_payout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers this fragment for five views; onClick tells them apart by view id.
        Utils.setOnClickListener(
            this,
            requireView().findViewById<Button>(R.id.addAccountBT),
            requireView().findViewById<TextView>(R.id.viewDetailTV),
            requireView().findViewById<TextView>(R.id.viewCommissionTV),
            requireView().findViewById<TextView>(R.id.connectTopTV),
            requireView().findViewById<ImageView>(R.id.backTv))
        getPayouts()
    }

    private fun getPayouts() {
        val activity = requireActivity()
        RestClient.getApiInterface(activity)
            .getPayouts(headerValues)
            .enqueue(object : ResponseResolver<BaseModel>(activity, true, true) {
                override fun success(baseModel: BaseModel) {

                    // payoutData is lateinit. It is first assigned here, so reading it before the
                    // first success throws unless the reader checks that it is initialized.
                    payoutData = baseModel.toResponseModel(PayoutsModel::class.java)
                    // Must run before the checks below, because they test coneectedList, which
                    // this call rebuilds from the new account list.
                    setPayoutSelectView()
                    setTransactionAdapter()

                    // The !! on baseActivity, customerInfo and its data throws if any of them is
                    // null at the time the response arrives.
                    val customerInfo = Dependencies.getCustomerInfo(baseActivity!!)

                    val customerData = customerInfo!!.data!!
                    // Decides, when the screen is otherwise empty, between the add-account
                    // illustration and the transaction layout.
                    val allowStatus = customerData.allowAddAccount

                    val transcationList = payoutData.allTransactions!!

                    // no transactions and no connected or pending accounts
                    if (transcationList.size==0 && coneectedList.size==0){

                        requireView().findViewById<CardView>(R.id.noCardAdd).visibility = View.GONE
                        requireView().findViewById<CardView>(R.id.addcountAddCard).visibility = View.GONE
                        // In the else case the transaction layout is shown, and its empty-state
                        // view was already made visible by setTransactionAdapter.
                        if (allowStatus) {
                            requireView().findViewById<LinearLayout>(R.id.illustrationView)
                                .visibility = View.VISIBLE

                            requireView().findViewById<LinearLayout>(R.id.transactionLL)
                                .visibility = View.GONE

                        }else {
                            requireView().findViewById<LinearLayout>(R.id.transactionLL)
                                .visibility = View.VISIBLE

                            requireView().findViewById<LinearLayout>(R.id.illustrationView)
                                .visibility = View.GONE
                        }

                    }else {

                        // Reached when there are transactions or at least one pending or connected
                        // account.
                        requireView().findViewById<LinearLayout>(R.id.transactionLL)
                            .visibility = View.VISIBLE

                        // When adding accounts is allowed, the card visibilities stay as
                        // setPayoutSelectView left them.
                        if (!allowStatus){

                            if (coneectedList.size>0){
                                requireView().findViewById<CardView>(R.id.addcountAddCard)
                                    .visibility = View.VISIBLE

                            }else{
                                // With transactions but no accounts, both cards are hidden,
                                // overriding the noCardAdd card that setPayoutSelectView made
                                // visible.
                                requireView().findViewById<CardView>(R.id.addcountAddCard)
                                    .visibility = View.GONE

                                requireView().findViewById<CardView>(R.id.noCardAdd)
                                    .visibility = View.GONE

                            }

                        }

                    }

                }

                override fun failure(error: APIError) {
                    // The message is shown as a toast and the views keep whatever state they had
                    // before.
                    showToast(error.message)
                }
            })
    }

    /**
     * Switches between the list and the empty-state view based on whether allTransactions is
     * empty; the !! throws if the response had no transaction list.
     */
    private fun setTransactionAdapter() {
        val transactionList = payoutData.allTransactions!!
        if (transactionList.size==0){
            requireView().findViewById<RecyclerView>(R.id.transactionRecyclerView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.noTrsationView).visibility = View.VISIBLE
        }else {
            requireView().findViewById<RecyclerView>(R.id.transactionRecyclerView).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.noTrsationView).visibility = View.GONE

            val transactionAdapter =
                PayoutsAdapter(payoutData.allTransactions!!)
            requireView().findViewById<RecyclerView>(R.id.transactionRecyclerView).adapter =
                transactionAdapter

            // The listener reads payoutData when the click happens, so a later load that replaces
            // payoutData changes which rule is shown for a position.
            transactionAdapter.setOnItemClickListener(object : PayoutsAdapter.OnItemClickListener {
                override fun onInfoClick(position: Int) {
                    showToast(payoutData.allTransactions!![position].commissionRule!!)
                }
            })
            // The count is written only when the list is non-empty; with an empty list the label
            // keeps its previous text.
            requireView().findViewById<TextView>(R.id.totalTrsTV).text =
                payoutData.allTransactions!!.size.toString()

        }

    }

    /**
     * Walks the account list, collects connected gateway names in sb1 and pending ones in sb2,
     * shows logos, and builds the status line from both.
     */
    private fun setPayoutSelectView() {

        // A new list each call keeps a repeated load from adding the same ids twice.
        coneectedList = ArrayList()

        val sb1 = StringBuilder()
        val sb2 = StringBuilder()

        for (i in payoutData.accountlist!!.indices) {

            val paymentType = payoutData.accountlist!![i].paymentGatewayId

            // Only statuses equal to pending or connected are handled; any other status falls
            // through both branches.
            if (payoutData.accountlist!![i].status != connected) {
                if (payoutData.accountlist!![i].status == pending){
                    coneectedList.add(payoutData.accountlist!![i].paymentGatewayId!!)

                    // A pending gateway id that matches no Keys constant is still added to
                    // coneectedList but adds no name to the text.
                    when (paymentType) {
                        Keys.PAYOUT_METHOD.STRIPE -> {
                            sb2.append(getString(R.string.strip) + ", ")
                            requireView().findViewById<ImageView>(R.id.stripLogo).visibility = View.VISIBLE
                        }
                        Keys.PAYOUT_METHOD.RAZORPAY -> {
                            sb2.append(getString(R.string.razorapy) + ", ")
                        }
                        Keys.PAYOUT_METHOD.PAYPAL -> {
                            sb2.append(getString(R.string.paypal) + ", ")
                        }
                        Keys.PAYOUT_METHOD.PAGAR -> {
                            sb2.append(getString(R.string.pagar) + ", ")
                        }
                        Keys.PAYOUT_METHOD.PAYFAST -> {
                            sb2.append(getString(R.string.payfast) + ", ")
                        }
                    }
                }
            } else {

                coneectedList.add(payoutData.accountlist!![i].paymentGatewayId!!)
                when (paymentType) {
                    Keys.PAYOUT_METHOD.STRIPE -> {
                        requireView().findViewById<ImageView>(R.id.stripLogo).visibility = View.VISIBLE
                        sb1.append(getString(R.string.strip) + ", ")
                    }
                    Keys.PAYOUT_METHOD.RAZORPAY -> {
                        requireView().findViewById<ImageView>(R.id.razorpayLogo).visibility = View.VISIBLE
                        sb1.append(getString(R.string.razorapy) + ", ")
                    }
                    Keys.PAYOUT_METHOD.PAYPAL -> {
                        requireView().findViewById<ImageView>(R.id.payPalLogo).visibility = View.VISIBLE
                        sb1.append(getString(R.string.paypal) + ", ")
                    }
                    Keys.PAYOUT_METHOD.PAGAR -> {
                        requireView().findViewById<ImageView>(R.id.pagarLogo).visibility = View.VISIBLE
                        sb1.append(getString(R.string.pagar) + ", ")
                    }
                    Keys.PAYOUT_METHOD.PAYFAST -> {
                        requireView().findViewById<ImageView>(R.id.payfastLogo).visibility = View.VISIBLE
                        sb1.append(getString(R.string.payfast) + ", ")
                    }
                }
            }
        }

        // Any pending or connected account shows the account card and hides the no-account card.
        if (coneectedList.size>0){
            requireView().findViewById<CardView>(R.id.noCardAdd).visibility = View.GONE
            requireView().findViewById<CardView>(R.id.addcountAddCard).visibility = View.VISIBLE
            if (sb1.isNotEmpty()){

                // Removes the last comma and keeps its trailing space: for connected names A and
                // B, "A, B, " becomes "A, B " before the connected suffix is added.
                sb1.deleteCharAt(sb1.length - 2);
                requireView().findViewById<TextView>(R.id.statusLineTV).text = getString(R.string.your)+" "+sb1+getString(R.string.account_are_connected)

            }

            // Appends to the status line's current text, which is the connected sentence when sb1
            // was non-empty; the same comma trimming applies to sb2.
            if (sb2.isNotEmpty()){

                sb2.deleteCharAt(sb2.length - 2);
                requireView().findViewById<TextView>(R.id.statusLineTV).text = requireView().findViewById<TextView>(R.id.statusLineTV).text.toString()+" "+sb2+getString(R.string.is_under_verification)

            }
        }else{

            // With no pending or connected accounts, only the no-account card is shown.
            requireView().findViewById<CardView>(R.id.noCardAdd).visibility = View.VISIBLE
            requireView().findViewById<CardView>(R.id.addcountAddCard).visibility = View.GONE

        }

    }

    /**
     * Three of the ids open AddAccountFragment in frame_otherProfile on the back stack; backTv
     * goes back through the activity.
     */
    override fun onClick(v: View?) {
        val bundle = Bundle()
        when (v!!.id) {
            R.id.addAccountBT-> replaceFragmentToBackStack(AddAccountFragment(),R.id.frame_otherProfile)
            R.id.backTv-> baseActivity!!.onBackPressed()
            R.id.viewDetailTV-> replaceFragmentToBackStack(AddAccountFragment(),R.id.frame_otherProfile)
            R.id.connectTopTV-> replaceFragmentToBackStack(AddAccountFragment(),R.id.frame_otherProfile)
            // Before the first successful load payoutData is uninitialized, so this click does
            // nothing until then.
            R.id.viewCommissionTV-> if (::payoutData.isInitialized) CommissionRateFragment(payoutData.existingCommisionRate).show(childFragmentManager,"")
        }
    }

}

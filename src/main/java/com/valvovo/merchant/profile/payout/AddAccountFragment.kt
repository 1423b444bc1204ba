/*
 * Loads the merchant's payout gateway accounts from the server and lets the user connect, edit or
 * delete each one. onViewCreated starts the load and binds an AccountAdapter over payoutList. Each
 * reload (at start, after a delete, after the Stripe web flow) clears payoutList and refills it
 * through setPayoutData. Adapter callbacks route connect and edit to a per-gateway fragment in
 * R.id.frame_otherProfile, delete to a confirmation sheet and then a delete call, and Stripe
 * connect to a server-issued link opened in WebViewActivity. setPayoutData also stores the ids of
 * connected gateways in the saved customer info.
 */
package com.valvovo.merchant.profile.payout

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.PayoutModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.WebViewActivity
import com.valvovo.merchant.adapter.AccountAdapter
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.listeners.DialogButtonCallBack
import com.valvovo.merchant.profile.DialogBottomSheetFragment
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

class AddAccountFragment : BaseFragment() {
    private lateinit var adapter: AccountAdapter
    /**
     * Shared by the adapter, the loaders and setPayoutData; callers clear it before each refill so
     * rows are not duplicated.
     */
    var payoutList: ArrayList<PayoutModel> = ArrayList()
    /**
     * Request code for the Stripe web view; onActivityResult compares against it.
     */
    var STRIPECALLBACK: Int = 543
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getpayoutAccount()
        // The adapter is built over the same list that setPayoutData fills, and setPayoutData
        // tells it to redraw through notifyData.
        adapter = AccountAdapter(payoutList)
        requireView().findViewById<RecyclerView>(R.id.accountRecyclerView).adapter = adapter
        adapter.clickCallBackRegister(object : AccountAdapter.onClickCallBack {

            override fun onConnect(payoutData: PayoutModel) {
                // A gateway id that matches none of the five branches does nothing.
                when (payoutData.paymentGatewayId) {
                    Keys.PAYOUT_METHOD.STRIPE -> {
                        replaceFragmentToBackStack(
                            StripConnectFragment(), R.id.frame_otherProfile
                        )

                    }
                    Keys.PAYOUT_METHOD.RAZORPAY -> {
                        replaceFragmentToBackStack(
                            RazorpayConnectFragment(), R.id.frame_otherProfile
                        )
                    }

                    Keys.PAYOUT_METHOD.PAYPAL -> {
                        replaceFragmentToBackStack(
                            PaypalConnectFragment(), R.id.frame_otherProfile
                        )
                    }

                    Keys.PAYOUT_METHOD.PAGAR -> {
                        replaceFragmentToBackStack(
                            PagarConnectFragment(), R.id.frame_otherProfile
                        )
                    }

                    Keys.PAYOUT_METHOD.PAYFAST -> {
                        replaceFragmentToBackStack(
                            PayfastConnectFragment(), R.id.frame_otherProfile
                        )
                    }


                }

            }

            // Editing opens the form of the row's own gateway, as connecting does.
            override fun onEdit(payoutData: PayoutModel) {
                onConnect(payoutData)
            }

            override fun onDelete(payoutData: PayoutModel) {
                deleteAccountApi(payoutData)
            }

            // The row passed in is not used; the Stripe link comes from the server for the current
            // session.
            override fun onStripConnect(payoutData: PayoutModel) {
                getStripeLink()
            }

        })

        requireView().findViewById<ImageView>(R.id.backTVV).setOnClickListener() {
            baseActivity!!.onBackPressed()
        }

    }

    private fun getStripeLink() {
        val params = CommonParams.Builder().build()
        // No request parameters are sent, only the header values.
        RestClient.getApiInterface(activity!!).getStripeLink(getHeaderValues())
            .enqueue(object : ResponseResolver<BaseModel>(activity as Activity, true, true) {
                override fun success(response: BaseModel) {
                    val stripeDataResponse = response.toResponseModel(StripeData::class.java)
                    val hostURL = Dependencies.getConfig(baseActivity!!).domainString
                    val intent = Intent(baseActivity, WebViewActivity::class.java)
                    // The full URL is the configured domain string followed directly by
                    // stripe_update, with nothing inserted between them.
                    intent.putExtra("url_webview", hostURL + stripeDataResponse.stripeUpdate)
                    intent.putExtra("header_webview", getString(R.string.strip_web_title))
                    intent.putExtra("isTNC", true)
                    // Started from the host activity with STRIPECALLBACK, so the result arrives
                    // tagged with request code 543.
                    baseActivity!!.startActivityForResult(intent, STRIPECALLBACK)
                    baseActivity!!.overridePendingTransition(
                        R.anim.right_in,
                        R.anim.left_out
                    )
                }

                override fun failure(error: APIError) {
                    Utils.showToast(activity!!, error.message)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result for the Stripe request triggers a refresh; any other result is ignored
        // after the super call.
        if (requestCode === STRIPECALLBACK && resultCode === Activity.RESULT_OK) {
            getRefreshStripeLink()
        }
    }

    private fun getRefreshStripeLink() {
        val params = CommonParams.Builder().build()
        // The params map is empty, since the builder has nothing added.
        RestClient.getApiInterface(activity!!).getRefreshStripLink(params.map, getHeaderValues())
            .enqueue(object : ResponseResolver<BaseModel>(activity as Activity, true, true) {
                override fun success(response: BaseModel) {
                    // Cleared first so setPayoutData rebuilds the list instead of appending to it.
                    payoutList.clear()
                    setPayoutData(response)
                }

                override fun failure(error: APIError) {
                    showToast(error.message)
                }
            })
    }

    private fun deleteAccountApi(payoutData: PayoutModel) {
        // The gateway name sits between two string resources, as in "<first text> Stripe. <second
        // text>".
        val stringdesTitle =
            getString(R.string.you_want_to_delete_your) + " " + payoutData.paymentGateway + ". " + getString(
                R.string.ones_you_delete_not_undone
            )

        val posTitle = getString(R.string.no)
        val negTitle = getString(R.string.yes_text)

        val dialogButtonCallBack = object : DialogButtonCallBack {
            // Only the submit callback goes on to the delete request; cancel just closes the
            // sheet.
            override fun onSubmit(dialogFragment: Dialog?) {
                dialogFragment!!.dismiss()
                deleteAccount(payoutData)
            }

            override fun onCancel(dialogFragment: Dialog?) {
                dialogFragment!!.dismiss()
            }
        }
        val dialogBottomSheetFragment = DialogBottomSheetFragment(
            stringdesTitle, posTitle, negTitle, dialogButtonCallBack, ""
        )

        dialogBottomSheetFragment.show(
            childFragmentManager, ""
        )
    }

    private fun deleteAccount(payoutData: PayoutModel) {
        val params =
            CommonParams.Builder().add("id", payoutData.paymentGatewayId!!).build()
        RestClient.getApiInterface(activity!!).deletePayout(params.map, getHeaderValues())
            .enqueue(object : ResponseResolver<BaseModel>(activity as Activity, true, true) {
                override fun success(baseModel: BaseModel) {
                    showToast(baseModel.message)
                    // After a delete the whole list is fetched again rather than the row being
                    // removed locally.
                    getpayoutAccount()
                }

                override fun failure(error: APIError) {
                    Utils.showToast(activity!!, error.message)
                }
            })
    }

    private fun getpayoutAccount() {
        RestClient.getApiInterface(activity!!).getPayoutAccount(getHeaderValues())
            .enqueue(object : ResponseResolver<BaseModel>(activity as Activity, true, true) {
                override fun success(baseModel: BaseModel) {
                    payoutList.clear()
                    setPayoutData(baseModel)
                }

                override fun failure(error: APIError) {
                    showToast(error.message)
                }
            })
    }

    /**
     * Callers must clear payoutList before calling this. With an empty response the list stays
     * empty, the adapter is not notified, and an empty id list is still saved.
     */
    private fun setPayoutData(baseModel: BaseModel) {
        val models =baseModel.toResponseModel(Array<PayoutModel>::class.java)!!
        if (models.size != 0) {
            val customerInfo = Dependencies.getCustomerInfo(baseActivity!!)!!
            // With allowAddAccount true every gateway is listed, connected or not.
            if (customerInfo.data!!.allowAddAccount) {
                payoutList.addAll(models)
            } else {
                // Only already connected accounts are listed when adding new ones is not allowed
                models.indices.forEach {
                    // Example: three gateways with only two having accountAdded true gives two
                    // rows; with none true the list stays empty.
                    val accountAdded = models[it].accountAdded
                    if (accountAdded) {
                        payoutList.add(models[it])
                    }
                }
                if (payoutList.size == 0) {
                    // Leaves the screen when nothing is left to show, but the code below still
                    // runs and saves the (empty) id list.
                    baseActivity!!.onBackPressed()
                }
            }
            adapter.notifyData(payoutList)
        }
        val idList = ArrayList<Int>()
        // Collects the paymentGatewayId of each listed row with accountAdded, e.g. rows for ids 1,
        // 2, 3 with only 1 and 3 connected give [1, 3].
        payoutList.forEachIndexed { index, payoutModel ->
            if (payoutList[index].accountAdded) idList.add(payoutModel.paymentGatewayId!!)
        }
        val customerInfo = Dependencies.getCustomerInfo(baseActivity!!)!!
        // Overwrites the stored connected ids on every load, so they follow the latest server
        // response.
        customerInfo.data!!.allConnectedPgIds = idList
        Dependencies.saveCustomerInfo(baseActivity!!, customerInfo)

    }


    /**
     * Holds the stripe_update value of the server response, the path joined to the domain to form
     * the web view URL.
     */
    class StripeData {
        @Expose @SerializedName("stripe_update") var stripeUpdate: String? = null
    }

}

/*
 * Shows the merchant's own listings and decides whether the add-listing button and the
 * account-verification banner are visible. onViewCreated fills the labels, wires the buttons and
 * registers a local broadcast receiver, and onResume loads the list from the server into
 * allproductList. Those rows are edited in place after a detail-screen return or a delete, and
 * results from other screens adjust the cached listing count before reloading. The add button
 * depends on the cached customer record and the config: isPostListingAllowed comes first, then
 * allowMultipleListings together with listingsCount.
 */
package com.valvovo.merchant.profile

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.product.ProductDescription
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.ProductDetailActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DeeplinkingUtils
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.adapter.ListingAdapter
import com.valvovo.merchant.appdata.Codes
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.listeners.DialogButtonCallBack
import com.valvovo.merchant.postListing.ContactAdminFragment
import com.valvovo.merchant.postListing.CreateListingActivity
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseActivity
import com.valvovo.merchant.structure.BaseFragment

class MyListingFragment : BaseFragment() {

    /**
     * Index of the row last opened with gotoDetail, and -1 until one is opened; updateListingData
     * writes the returned listing back at this index.
     */
    private var itemPostion = -1
    private lateinit var listingAdapter: ListingAdapter
    private lateinit var bReceiver: BroadcastReceiver

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_listing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each label is a string resource followed by a space and a label from the app config.
        requireView().findViewById<TextView>(R.id.msgTV).text = (this.getString(R.string.your_account_has_not_been_verified_by_the_admin_yet_you_need_access_to_post_feeds_and_listings_) + " " + Dependencies.getConfig(requireActivity()).listingsLabel)
        requireView().findViewById<TextView>(R.id.title).text = (this.getString(R.string.my_) + " " + Dependencies.getConfig(baseActivity!!).listingsLabel)
        requireView().findViewById<TextView>(R.id.tvCreateProfile).text = ((this.getString(R.string.let_s_create_your_public_profile_so_that_you_can_start_receiving_the_) + " " + Dependencies.getConfig(baseActivity!!).bookingsLabel))
        requireView().findViewById<RecyclerView>(R.id.listingRV).layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)

        requireView().findViewById<ImageView>(R.id.addListingTV).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View) {
                val bundle = Bundle()
                // The request code is what onActivityResult matches to count a new listing.
                Transition.transitForResult(baseActivity!!, CreateListingActivity::class.java, Codes.Request.OPEN_POST_LISTING, bundle, false)
            }
        })
        requireView().findViewById<ImageView>(R.id.backTv).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View) {
                requireActivity().onBackPressed()
            }
        })

        allowPostListing()

        requireView().findViewById<TextView>(R.id.contactToAdminTV).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View) {
                ContactAdminFragment().show(childFragmentManager, "")
            }
        })


        notificationBroadCast()
    }

    /**
     * Any exception inside, such as a missing customer record reaching a !!, is caught and
     * ignored, so the views keep whatever visibility they already had.
     */
    private fun allowPostListing() {
        try {
            if (Dependencies.getCustomerInfo(baseActivity!!)!!.data!!.isPostListingAllowed!!) {
                requireView().findViewById<ImageView>(R.id.addListingTV).visibility = View.VISIBLE

                // if user have more then 1 listing and multiple listing not allowed then hide add listing bar
                setPostListingButton()
            } else {
                requireView().findViewById<ImageView>(R.id.addListingTV).visibility = View.GONE
            }

            blockAccountUi()
        } catch (ex: Exception) {

        }
    }

    /**
     * Reloads on every resume, so the list also refreshes after returning from another screen.
     */
    override fun onResume() {
        super.onResume()
        getMyListing()
    }

    /**
     * listing_approved_reject reloads the list, and profile_approved re-runs the button and banner
     * checks. The receiver is registered once per view and removed in onDestroyView.
     */
    private fun notificationBroadCast() {
        bReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == "listing_approved_reject")
                    getMyListing()
                else if (intent.action == "profile_approved") {
                    allowPostListing()
                }

            }
        }
        val lbm: LocalBroadcastManager = LocalBroadcastManager.getInstance(baseActivity!!)
        val intentFilter = IntentFilter()
        intentFilter.addAction("listing_approved_reject")
        intentFilter.addAction("profile_approved")
        lbm.registerReceiver(bReceiver, intentFilter)
    }

    /**
     * Looks only at the multiple-listing setting and the cached count, not at
     * isPostListingAllowed. For example, with allowMultipleListings false and listingsCount 1, the
     * button is hidden; with a count of 0 it is shown.
     */
    private fun setPostListingButton() {
        if (!Dependencies.getConfig(baseActivity!!).allowMultipleListings) {
            if (Dependencies.getCustomerInfo(baseActivity!!)!!.data!!.listingsCount!! >= 1) {
                requireView().findViewById<ImageView>(R.id.addListingTV).visibility = View.GONE

            } else {
                requireView().findViewById<ImageView>(R.id.addListingTV).visibility = View.VISIBLE

            }
        } else {
            requireView().findViewById<ImageView>(R.id.addListingTV).visibility = View.VISIBLE

        }

    }

    /**
     * Cleared and refilled on each successful load. The positions given to gotoDetail,
     * goTOSessionSection, deleteListing and updateListingData index into it.
     */
    var allproductList = ArrayList<ProductDescription>()
    private fun getMyListing() {
        RestClient.getApiInterface(activity!!).getMyListing(headerValues).enqueue(object : ResponseResolver<BaseModel>(requireActivity(), true, true) {
            override fun success(baseModel: BaseModel) {
                // The reply can arrive after the view is destroyed, and requireView would then
                // throw, so the reply is dropped.
                if (view == null) return
                allproductList.clear()
                val myList = baseModel.toResponseModel(Array<ProductDescription>::class.java)
                // Re-evaluated on every load so that changes to the cached customer record show
                // up.
                allowPostListing()
                // An empty reply shows the empty-state layout and hides the list view, so rows
                // from an earlier load are not shown.
                if (myList!!.size == 0) {
                    requireView().findViewById<LinearLayout>(R.id.noListingLayout).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.listingRV).visibility = View.GONE
                    blockAccountUi()
                } else {
                    requireView().findViewById<RecyclerView>(R.id.listingRV).visibility = View.VISIBLE
                    allproductList.addAll(myList)
                    requireView().findViewById<LinearLayout>(R.id.noListingLayout).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.lineIV).visibility = View.GONE
                    // A new adapter is built on each non-empty load, so listingAdapter is only
                    // initialized after the first load that returns rows. updateListingData and
                    // the delete success path need it.
                    listingAdapter = ListingAdapter(baseActivity!!, allproductList, this@MyListingFragment)
                    requireView().findViewById<RecyclerView>(R.id.listingRV).adapter = listingAdapter
                    // Matches blockAccountUi for the banner but leaves lineIV hidden, because a
                    // list is present.
                    if (Dependencies.getCustomerInfo(baseActivity!!)!!.data!!.isPostListingAllowed!!) {
                        requireView().findViewById<RelativeLayout>(R.id.accountverifyRL).visibility = View.GONE
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.accountverifyRL).visibility = View.VISIBLE
                    }
                }
            }

            // Shows the error message, and the previous rows and visibility stay as they were.
            override fun failure(apiError: APIError) {
                showToast(apiError.message)
            }
        })
    }

    /**
     * Shows the banner and hides lineIV when posting is not allowed, and does the reverse when it
     * is.
     */
    private fun blockAccountUi() {
        if (Dependencies.getCustomerInfo(baseActivity!!)!!.data!!.isPostListingAllowed!!) {
            requireView().findViewById<RelativeLayout>(R.id.accountverifyRL).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.lineIV).visibility = View.VISIBLE
            // For the Arabic locale the line image is mirrored horizontally to suit right-to-left
            // layout.
            if (Dependencies.getLocale(baseActivity!!) == "ar") {
                requireView().findViewById<ImageView>(R.id.lineIV).rotationY = 180f

            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.accountverifyRL).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.lineIV).visibility = View.GONE
        }
    }

    /**
     * Saves the position first, so that a product_detail result can replace this same row.
     */
    fun gotoDetail(position: Int) {
        itemPostion = position
        val bundle = Bundle()
        bundle.putString("chekntent", "0")
        bundle.putSerializable("product_detail", allproductList[position])
        bundle.putString("product_id", allproductList[position].listingId.toString())
        Transition.transitForResult(baseActivity!!, ProductDetailActivity::class.java, Codes.Request.OPEN_PRODUCT_DTL, bundle, false)
    }

    fun shareListing(productDescription: ProductDescription) {
        // Builds a link from the listing id, title, description and first image URL, falling back
        // to "/image.png" when there are no images. Title and description must be non-null.
        DeeplinkingUtils.getInstance(baseActivity!!)!!
                .createDynamicLink(productDescription.listingId.toString(), productDescription.title!!,
                        productDescription.description!!,
                        if (productDescription.listingImages.isNullOrEmpty()) "/image.png" else productDescription.listingImages!!.get(0).getImageUrl!!)
    }

    // OPEN_POST_LISTING: returned from creating a listing, OPEN_PRODUCT_DTL: returned from the listing detail screen
    fun updateNewListingData(dataCode: Int) {
        when (dataCode) {
            // Adjusts the cached listing count locally rather than re-reading it from the server,
            // so the add button can be decided before the reload finishes: OPEN_POST_LISTING adds one,
            // OPEN_PRODUCT_DTL removes one.
            Codes.Request.OPEN_POST_LISTING -> saveListingCount(true)
            Codes.Request.OPEN_PRODUCT_DTL -> saveListingCount(false)
        }
        // The reload is asynchronous, so setPostListingButton on the next line uses the locally
        // adjusted count at once. The reload's success path later runs allowPostListing again. For
        // example, with multiple listings off and a count of 0, posting a listing sets the count
        // to 1 and hides the button.
        getMyListing()
        setPostListingButton()

    }

    /**
     * Only RESULT_OK results are handled, and for the detail screen the data intent must be
     * present.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                Codes.Request.OPEN_POST_LISTING -> updateNewListingData(Codes.Request.OPEN_POST_LISTING)
                Codes.Request.EDIT_LISTING -> updateEditListingData()
                // A returned product_detail replaces the row in place. A status equal to the edit
                // event reloads the list. Any other result is treated as a removal and goes
                // through updateNewListingData, which decrements the count and reloads.
                Codes.Request.OPEN_PRODUCT_DTL -> {
                    if (data!!.hasExtra("product_detail")) {
                        val productDescription = data.getSerializableExtra("product_detail") as ProductDescription
                        updateListingData(productDescription)
                    } else if (data.getIntExtra("status", 0) == Codes.PostEditEvent.edit) {
                        updateEditListingData()
                    } else updateNewListingData(Codes.Request.OPEN_PRODUCT_DTL)
                }
            }
        }


    }

    fun updateEditListingData() {
        getMyListing()
    }

    /**
     * Depends on itemPostion having been set by gotoDetail; at -1 the set call would throw. The
     * adapter is refreshed without a server reload.
     */
    fun updateListingData(productDescription: ProductDescription) {
        allproductList.set(itemPostion, productDescription)
        listingAdapter.notifyDataChange(allproductList)
    }

    /**
     * Changes the cached customer record and saves it back. No lower bound is applied, so a count
     * of 0 becomes -1.
     */
    fun saveListingCount(isincrese: Boolean) {
        val cusModel = Dependencies.getCustomerInfo(activity!!)!!
        if (isincrese)
            cusModel.data!!.listingsCount = cusModel.data!!.listingsCount!! + 1
        else
            cusModel.data!!.listingsCount = cusModel.data!!.listingsCount!! - 1
        Dependencies.saveCustomerInfo(activity!!, cusModel)
    }

    /**
     * Opens NextActivity on the sessions screen for the listing at this position.
     */
    fun goTOSessionSection(position: Int) {
        val bundle = Bundle()
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.SESSIONS)
        bundle.putSerializable("product_detail", allproductList[position])
        Transition.startActivity(activity!!, NextActivity::class.java, bundle, false)
    }

    /**
     * The delete request is sent only when the confirm button is pressed; cancel just closes the
     * sheet.
     */
    fun deleteListing(listingID: Int?, position: Int) {
        val msg = activity!!.getString(R.string.are_you_sure_want_to_delete_this_) + " " + Dependencies.getConfig(baseActivity!!).listingLabel + "?"
        val dialogFragment = DialogBottomSheetFragment(msg, getString(R.string.no), this.getString(R.string.yes_text), object : DialogButtonCallBack {
            override
            fun onSubmit(dialogFragment: Dialog?) {
                dialogFragment!!.dismiss()
                hitApidelete(listingID, position)
            }

            override fun onCancel(dialogFragment: Dialog?) {
                dialogFragment!!.dismiss()
            }
        }, "")
        dialogFragment.show(childFragmentManager, "")
    }

    private fun hitApidelete(listingId: Int?, position: Int) {
        // A null listingID throws here, before any request is sent.
        val params = CommonParams.Builder().add("listing_id", listingId!!).build()
        RestClient.getApiInterface(activity!!).deleteListing(params.map, (activity as BaseActivity).headerValues).enqueue(object : ResponseResolver<BaseModel>(activity as BaseActivity, true, true) {
            override fun failure(error: APIError?) {
                Toast.makeText(activity, error!!.message, Toast.LENGTH_SHORT).show()
            }

            // Removes the row locally instead of reloading. This assumes position still points at
            // the same row as when the delete was confirmed.
            override fun success(responseModel: BaseModel?) {
                allproductList.removeAt(position)
                listingAdapter.notifyDataChange(allproductList)
                saveListingCount(false)
                // Deleting the last row switches to the empty state, as an empty load does.
                if (allproductList.size == 0) {
                    requireView().findViewById<LinearLayout>(R.id.noListingLayout).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.listingRV).visibility = View.GONE
                    blockAccountUi()
                }
                // Runs after the count is decremented, so deleting the only listing with multiple
                // listings off makes the add button visible again.
                setPostListingButton()
                Toast.makeText(activity!!, Dependencies.getConfig(baseActivity!!).listingLabel + " " + getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Unregisters the receiver registered in onViewCreated, so a recreated view does not leave two
     * receivers calling into this fragment.
     */
    override fun onDestroyView() {

        LocalBroadcastManager.getInstance(baseActivity!!).unregisterReceiver(bReceiver)
        super.onDestroyView()
    }
}

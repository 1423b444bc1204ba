/*
 * Shows the merchant's packages in a list that is fetched from the server when the view is
 * created, and fetched again when the package editor screen returns RESULT_OK. The stored customer
 * flag isPostListingAllowed decides whether the add button and list appear or only the
 * account-verification panel. Adapter callbacks send edits to NextActivity with the package in a
 * bundle, and send active toggles to the enablePackages call. The reply to a toggle replaces the
 * row at the same position in arrayPackagesList. After each full fetch, the package count is
 * written back into the stored customer info.
 */
package com.valvovo.merchant.profile.mypackages

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.PackagesData
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.listeners.DialogButtonCallBack
import com.valvovo.merchant.postListing.ContactAdminFragment
import com.valvovo.merchant.profile.DialogBottomSheetFragment
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

import retrofit2.Call

class MyPackagesFragment : BaseFragment() {

    /**
     * Backing list for the adapter. getAllPackages clears and refills it, and the toggle call
     * replaces single elements, so positions reported by the adapter must match indexes here.
     */
    private var arrayPackagesList = ArrayList<PackagesData>()
    /**
     * Assigned in setPackageAdapter, which must run before any network callback calls notifyData
     * on it.
     */
    private lateinit var packagesAdapter: MyPackagesAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_my_packages, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The request is queued asynchronously, so setPackageAdapter on the next line still runs
        // before the reply arrives and uses packagesAdapter.
        getAllPackages()
        setPackageAdapter()
        // A null anywhere in the customer info chain or the flag throws here. When true, the add
        // button and list show; when false, only the verification panel shows.
        if (Dependencies.getCustomerInfo(baseActivity!!)!!.data!!.isPostListingAllowed!!) {
            view.findViewById<ImageView>(R.id.addPackagesTV).visibility = View.VISIBLE
            view.findViewById<RecyclerView>(R.id.packageRV).visibility = View.VISIBLE
            view.findViewById<RelativeLayout>(R.id.accountverifyRL).visibility = View.GONE
        } else {
            view.findViewById<ImageView>(R.id.addPackagesTV).visibility = View.GONE
            view.findViewById<RecyclerView>(R.id.packageRV).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.accountverifyRL).visibility = View.VISIBLE
        }
        view.findViewById<ImageView>(R.id.addPackagesTV).setOnClickListener {
            // The flag is read again at click time rather than reusing the value from view setup,
            // so a later change to the stored info is seen.
            if (!Dependencies.getCustomerInfo(baseActivity!!)!!.data!!.isPostListingAllowed!!) {
                postListingDialog()
            } else {
                val bundle = Bundle()
                // Uses the same request code that onActivityResult checks, so a RESULT_OK return
                // reloads the list.
                bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.MY_PACKAGES)
                Transition.transitForResult(baseActivity!!, NextActivity::class.java, Keys.SCREEN_TYPES.MY_PACKAGES, bundle)
            }
        }

        view.findViewById<ImageView>(R.id.backTv).setOnClickListener { baseActivity!!.onBackPressed() }

        view.findViewById<TextView>(R.id.contactToAdminTV).setOnClickListener {
            ContactAdminFragment().show(childFragmentManager, "")
        }
    }

    private fun setPackageAdapter() {
        /*package adapter*/
        requireView().findViewById<RecyclerView>(R.id.packageRV).layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        packagesAdapter = MyPackagesAdapter(arrayPackagesList)
        requireView().findViewById<RecyclerView>(R.id.packageRV).adapter = packagesAdapter
        packagesAdapter.onItemClickCallBack(object : MyPackagesAdapter.onClickCallBack {
            override fun onEdit(payoutData: PackagesData) {
                editPackages(payoutData)
            }

            override fun onDelete(payoutData: PackagesData, pos: Int) {
            }

            override fun onActive(enable: Boolean, pos: Int) {
                activePackageApi(enable, pos)
            }
        })
    }

    /**
     * Opens the editor in edit mode. The package travels as a Serializable under product_detail,
     * and the shared request code makes a successful save trigger a reload.
     */
    private fun editPackages(payoutData: PackagesData) {
        val bundle = Bundle()
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.MY_PACKAGES)
        bundle.putBoolean("edit_task", true)
        bundle.putSerializable("product_detail", payoutData)
        Transition.transitForResult(baseActivity!!, NextActivity::class.java, Keys.SCREEN_TYPES.MY_PACKAGES, bundle)
    }

    private fun postListingDialog() {
        // The message is the verification text followed by the two configured labels, each joined
        // with a single space.
        val msg = getString(R.string.your_account_has_not_been_verified_by_the_admin_yet_you_need_access_to_post_feeds_and_listings_) + " " + Dependencies.getConfig(baseActivity!!).listingsLabel + " " + Dependencies.getConfig(baseActivity!!).courseSLabel
        val fragment = DialogBottomSheetFragment(msg, getString(R.string.cancel), getString(R.string.ok),
                object : DialogButtonCallBack {
                    override fun onSubmit(dialogFragment: Dialog?) {
                        dialogFragment!!.dismiss()
                        // OK closes the dialog and then leaves this screen through back
                        // navigation; cancel only closes the dialog.
                        baseActivity!!.onBackPressed()
                    }

                    override fun onCancel(dialogFragment: Dialog?) {
                        dialogFragment!!.dismiss()
                    }
                },
                "")
        fragment.show(childFragmentManager, "")
    }

    private fun deletePackageDialog(payoutData: PackagesData, pos: Int) {
        val msg = getString(R.string.are_you_sure_you_want_to_delete_package)
        val fragment = DialogBottomSheetFragment(msg, getString(R.string.no), getString(R.string.yes_text),
                object : DialogButtonCallBack {
                    override fun onSubmit(dialogFragment: Dialog?) {
                        dialogFragment!!.dismiss()
                    }

                    override fun onCancel(dialogFragment: Dialog?) {
                        dialogFragment!!.dismiss()
                    }
                },
                "")
        fragment.show(childFragmentManager, "")
    }

    private fun activePackageApi(enable: Boolean, pos: Int) {
        // The boolean is sent as a string flag: enable true gives is_active=1, and false gives
        // is_active=0.
        var isActive = "0"
        if (enable) {
            isActive = "1"
        }
        val builder = CommonParams.Builder()
        // pos indexes arrayPackagesList directly, so it must still be valid both when the call
        // starts and when the reply arrives.
        builder.add("package_id", arrayPackagesList[pos].id!!)
        builder.add("is_active", isActive)
        // build() runs before builder.map is read, and the map then carries package_id and
        // is_active.
        builder.build()
        val params = builder.map
        val call: Call<BaseModel> = RestClient.getApiInterface(this.activity!!).enablePackages(params, getHeaderValues())
        call.enqueue(object : ResponseResolver<BaseModel>(this.activity!!, true, true) {
            override fun success(model: BaseModel?) {
                try {
                    // The reply is parsed as a single package that replaces the row at pos, and
                    // only that row is refreshed.
                    val data = model!!.toResponseModel(PackagesData::class.java)
                    arrayPackagesList[pos] = data
                    packagesAdapter.notifyData(arrayPackagesList, pos)
                } catch (e: Exception) {
                }

            }

            override fun failure(error: APIError?) {
                showToast(error!!.message)
                // On failure the row at pos is set inactive and redrawn, so its toggle shows off
                // whichever way the user switched it.
                val data = arrayPackagesList[pos]
                data.isActive = false
                arrayPackagesList[pos] = data
                packagesAdapter.notifyData(arrayPackagesList, pos)
            }
        })
    }

    /**
     * Writes the given size into the stored customer info as packagesCount, reading and saving the
     * same stored object.
     */
    private fun updatePackagesCount(size: Int) {
        val customerData = Dependencies.getCustomerInfo(activity!!)
        customerData!!.data!!.packagesCount = size
        Dependencies.saveCustomerInfo(baseActivity!!, customerData)

    }
    private fun getAllPackages() {
        val call: Call<BaseModel> = RestClient.getApiInterface(this.activity!!).getAllPackages(getHeaderValues())
        call.enqueue(object : ResponseResolver<BaseModel>(this.activity!!, true, true) {
            override fun success(model: BaseModel?) {
                // Clearing before addAll makes a reload replace the list rather than append to it.
                arrayPackagesList.clear()
                val data = model!!.toResponseModel(Array<PackagesData>::class.java)
                arrayPackagesList.addAll(data)
                // An empty result shows the noPromoRL panel and skips notifyData. A non-empty
                // result hides the panel and hands the whole list to the adapter.
                if (arrayPackagesList.isEmpty()) {
                    requireView().findViewById<RelativeLayout>(R.id.noPromoRL).visibility = View.VISIBLE

                } else {
                    requireView().findViewById<RelativeLayout>(R.id.noPromoRL).visibility = View.GONE
                    packagesAdapter.notifyData(arrayPackagesList)
                }
                // Runs for empty and non-empty results alike; for example, a reply of 3 packages
                // stores packagesCount 3, and an empty reply stores 0.
                updatePackagesCount(arrayPackagesList.size)
            }

            override fun failure(error: APIError?) {
                showToast(error!!.message)
            }
        })
    }

    /**
     * call back result activity
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results act. The request code then picks between reloading packages and
        // raising the stored listing count.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                Keys.SCREEN_TYPES.MY_PACKAGES -> getAllPackages()
                6 -> {
                    saveListingCount(true)
                }
            }
        }
    }

    /**
     * Adjusts the stored listingsCount by one in place: true turns 4 into 5, and false turns 4
     * into 3. A null customer info, data or count throws before anything is saved.
     */
    fun saveListingCount(isincrese: Boolean) {
        val customerData = Dependencies.getCustomerInfo(activity!!)
        if (isincrese) {
            customerData!!.data!!.listingsCount = customerData.data!!.listingsCount!! + 1
        } else {
            customerData!!.data!!.listingsCount = customerData.data!!.listingsCount!! - 1
        }
        Dependencies.saveCustomerInfo(activity!!, customerData)
    }
}

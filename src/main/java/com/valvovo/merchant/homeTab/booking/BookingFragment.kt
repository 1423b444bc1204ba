/*
 * Lists the merchant's bookings and opens a detail screen for the chosen one. Once the view
 * exists, it fills the header and empty-state texts from the configured bookings label, then
 * requests all bookings. An empty result shows the empty-state panel; otherwise a
 * NewBookingAdapter is attached. Tapping an item starts NextActivity for a result, and a RESULT_OK
 * return with the booking-detail request code fetches the list again. The filter button is wired
 * to a FilterPopupFragment but kept hidden.
 */
package com.valvovo.merchant.homeTab.booking

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.mybooking.MybookingModel
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

import java.util.ArrayList

import retrofit2.Callback

class BookingFragment : BaseFragment() {

    private var adapter: TabAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_booking, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title joins the no_ string, the configured bookings label and the yet string with
        // spaces, then adds "!"; the description does the same with you_have_no_upcoming_.
        requireView().findViewById<TextView>(R.id.errortitleTV).text = getString(R.string.no_) + " " +
                Dependencies.getConfig(getBaseActivity()!!).bookingsLabel + " " + getString(R.string.yet) + "!"

        requireView().findViewById<TextView>(R.id.errrorDesTV).text = getString(R.string.you_have_no_upcoming_) +
        " " + Dependencies.getConfig(getBaseActivity()!!).bookingsLabel
        // Both calls come after super and after the empty-state texts are set, since they rely on
        // requireView and the panel may be shown as soon as the response arrives.
        setHeader()
        getAllBooking()
    }

    private fun getAllBooking() {
        RestClient.getApiInterface(requireActivity()).getAllBookings(getHeaderValues())
            .enqueue(object : ResponseResolver<BaseModel>(requireActivity(), true, true), Callback<BaseModel> {
                override fun success(baseModel: BaseModel) {
                    // The response can arrive after the fragment's view is gone; returning here
                    // stops the requireView calls below from throwing IllegalStateException.
                    if (view == null) return
                   val bookingList = baseModel.toResponseModel(Array<MybookingModel>::class.java)
                    // A zero-length array only reveals the empty-state panel; the RecyclerView's
                    // adapter is left as it was.
                    if (bookingList.size==0){
                        requireView().findViewById<LinearLayout>(R.id.noBookingfound).visibility = View.VISIBLE
                    }else{
                        requireView().findViewById<LinearLayout>(R.id.noBookingfound).visibility = View.GONE
                        // The array is copied into an ArrayList because setAdapter and
                        // NewBookingAdapter take that type.
                        val ongoing = ArrayList<MybookingModel>()
                        ongoing.addAll(bookingList)
                        setAdapter(ongoing)
                    }
                }

                override fun failure(error: APIError) {
                    // On failure the message is only toasted, and whatever list is on screen stays
                    // unchanged.
                    showToast(error.message)
                }
            })
    }

    private fun setAdapter(bookingList: ArrayList<MybookingModel>) {
        // A new adapter is built on every fetch, so a refetch replaces all rows rather than
        // merging them.
        val adapter = NewBookingAdapter(requireActivity(),bookingList)
        requireView().findViewById<RecyclerView>(R.id.allBookingRV).adapter = adapter
        adapter.setClickCallBack(object : NewBookingAdapter.OnItemClickListener{
            override fun onViewDetail(position: Int) {
                // The click position indexes the same list handed to the adapter, so both must
                // stay in step.
                gotoBookingDetail(bookingList[position])

            }

        })
    }

    private fun setHeader() {
        requireView().findViewById<TextView>(R.id.tvHeading).text = getString(R.string.my_)+" "+
                Dependencies.getConfig(getBaseActivity()!!).bookingsLabel
        // Back and filter icons are hidden, but the filter image and click listener are still set,
        // so making menuRightIV visible is enough to enable the popup.
        requireView().findViewById<ImageView>(R.id.ivBack).visibility  = View.GONE
        requireView().findViewById<ImageView>(R.id.menuRightIV).visibility  = View.GONE
        requireView().findViewById<ImageView>(R.id.menuRightIV).setImageDrawable(
            ContextCompat.getDrawable(requireActivity(),R.drawable.ic_filter_booking)
        )
        requireView().findViewById<ImageView>(R.id.menuRightIV).setOnClickListener {
            val filterFragment = FilterPopupFragment()
            filterFragment.show(childFragmentManager, "")
        }

    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code together with RESULT_OK triggers a refetch; any other return
        // leaves the current list in place.
        if (requestCode == Keys.SCREEN_TYPES.BOOKING_DETAIL && resultCode == Activity.RESULT_OK) {
            getAllBooking()
        }
    }

    fun gotoBookingDetail(booking: MybookingModel) {
        val aBundle = Bundle()
        // transactionId must be non-null or this throws; BOOKING_DETAIL is used both as
        // profileScreenOpen and as the request code that onActivityResult matches.
        aBundle.putInt("booking_id", booking.transactionId!!)
        aBundle.putString("booking_type","reschedule")
        aBundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.BOOKING_DETAIL)
        Transition.transitForResult(requireActivity(),NextActivity::class.java, Keys.SCREEN_TYPES.BOOKING_DETAIL, aBundle, false)
    }


}

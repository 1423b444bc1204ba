/*
 * Shows the bookings between a start and an end date, taken first from the fragment's arguments
 * and later from a date popup. onViewCreated fills the header and the date labels, then requests
 * bookings. Each request converts both dates to the API pattern. On success it either shows the
 * empty panel or builds a fresh list adapter. The adapter's callbacks route taps to rescheduling,
 * session detail or joining a session by room type, and upComingBooking is cleared and refilled on
 * every successful response.
 */
package com.valvovo.merchant.homeTab.booking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eltabex.HippoConfig
import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.mybooking.MybookingModel
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DateUtils
import com.valvovo.merchant.Utility.Log
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

class FilterResultFragment : BaseFragment() {
    private lateinit var appConfig: AppConfig
    /**
     * Holds the latest filter results, and this same list instance is handed to each new adapter.
     */
    var upComingBooking: ArrayList<MybookingModel>? = ArrayList()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_filter_result, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // appConfig is lateinit, so it must be assigned here before the next line reads
        // bookingsLabel.
        appConfig = Dependencies.getConfig(activity!!)
        // Builds the empty-state message as two lines: the "oops" text, then "no", the configured
        // bookings label and "found".
        view.findViewById<TextView>(R.id.tvNoBooking).text = getString(R.string.oops_) + "\n" + getString(R.string.no_) + " " + appConfig.bookingsLabel + " " + getString(R.string.found)
        // A missing key falls back to an empty string, but a null arguments bundle throws here.
        view.findViewById<TextView>(R.id.startDateTV).text = arguments!!.getString("StartDate", "")
        view.findViewById<TextView>(R.id.endDateTV).text = arguments!!.getString("EndDate", "")

        // The layout manager is set once; setAdapter later only swaps adapters.
        view.findViewById<RecyclerView>(R.id.filterItem).layoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        setHeader()

        view.findViewById<RelativeLayout>(R.id.dateRL).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val filterPopupFragment = FilterPopupFragment()
                // The popup gets the fragment's own arguments bundle, which still holds the
                // original StartDate and EndDate because applied dates are never written back into
                // it.
                filterPopupFragment.arguments = arguments
                filterPopupFragment.show(childFragmentManager, "")
                filterPopupFragment.onCallBackRegister(object : FilterPopupFragment.FilterCallBack {
                    // Applied dates are shown as received and then requested, so they must match
                    // the dd-MM-yyyy pattern that getFilterBooking parses.
                    override fun onApply(start: String, end: String) {
                        requireView().findViewById<TextView>(R.id.startDateTV).text = start
                        requireView().findViewById<TextView>(R.id.endDateTV).text = end
                        getFilterBooking(start, end)

                    }

                })

            }
        })
        // The first load uses the argument dates, which are the same values the date labels
        // received above.
        getFilterBooking(arguments!!.getString("StartDate", ""), arguments!!.getString("EndDate", ""))

    }


    /**
     * Fetches the bookings between the given dates
     */
    internal
    fun getFilterBooking(startDate: String, endDate: String) {
        // Both dates are reparsed from day-month-year order into year-month-day order before being
        // sent.
        val startapiDate = DateUtils.getApiDateFromate(startDate, "dd-MM-yyyy", "yyyy-MM-dd")
        val endApiDate = DateUtils.getApiDateFromate(endDate, "dd-MM-yyyy", "yyyy-MM-dd")
        Log.e("date==", startapiDate)

        // The request carries start_date, end_date and the current timezone offset as its
        // parameters.
        val params = CommonParams.Builder()
                .add("start_date", startapiDate)
                .add("end_date", endApiDate)
                .add("offset", Utils.getCurrentTimezoneOffset())
                .build()
        val call = RestClient.getApiInterface(activity!!).getFilterBooking(params.map, getHeaderValues())

        call.enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
            override fun success(baseModel: BaseModel) {
                // The response can arrive after the view is destroyed, and returning early keeps
                // the requireView() calls below from throwing.
                if (view == null) return
                // A null converted result throws here because of the forced non-null.
                val bookingDataList = baseModel.toResponseModel(Array<MybookingModel>::class.java)!!
                // Clearing before the size check means an empty response also drops the earlier
                // results.
                upComingBooking!!.clear()
                if (bookingDataList.size == 0 ) {
                    requireView().findViewById<LinearLayout>(R.id.noBookingfound).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.filterItem).visibility = View.GONE

                }
                else {
                    requireView().findViewById<RecyclerView>(R.id.filterItem).visibility = View.VISIBLE
                    upComingBooking!!.addAll(bookingDataList)
                    requireView().findViewById<LinearLayout>(R.id.noBookingfound).visibility = View.GONE
                    // Every non-empty response creates a new adapter instead of updating the
                    // existing one.
                    setAdapter(upComingBooking!!)
                }

            }

            override fun failure(error: APIError) { showToast( error.message) }
        })
    }

    private fun setAdapter(bookingList: ArrayList<MybookingModel>) {
        val adapter = BookingItemAdapter(activity!!, bookingList)
        adapter.setScreenType("filter")
        requireView().findViewById<RecyclerView>(R.id.filterItem).adapter =adapter
        adapter.callBackRegister(object : BookingItemAdapter.BookingCallBack {

            override fun reschedule(booking: MybookingModel) {
                gotoBookingDetail(booking)
            }

            override fun joinSession(bookiingData: MybookingModel) {
                // A roomType of 1 starts a HippoConfig session with the session id, which must be
                // non-null. Any other value opens the booking's zoomLink.
                if (bookiingData.roomType == 1) {
                    HippoConfig.getInstance().startSession(activity!!, bookiingData.sessionId!!.toString(), 1)
                } else {
                    goToZoom(bookiingData.zoomLink)
                }
            }

            override fun SessionDetail(bookiingData: MybookingModel) {
                val bundle = Bundle()
                // Passes the session id as product_id together with the SESSIONS_DETAIL screen
                // key.
                bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.SESSIONS_DETAIL)
                bundle.putString("product_id", bookiingData.sessionId.toString())
                Transition.startActivity(activity!!, NextActivity::class.java, bundle, false)

            }

            // Room type 3 is a Daily room, which has its own link; type 2 is Zoom.
            override fun zoomBooking(booking: MybookingModel) {

                // Any appointmentRoomType other than 3, not only 2, falls through to the Zoom
                // link.
                goToZoom(if (booking.appointmentRoomType == 3) booking.appointmentDailyLink else booking.appointmentZoomLink)

            }
        })
    }


    private fun setHeader() {
        // Produces a heading made of the "filter" text followed by the bookings label from a fresh
        // config lookup.
        requireView().findViewById<TextView>(R.id.tvHeading).text = getString(R.string.filter) + " " + Dependencies.getConfig(activity!!).bookingsLabel
        requireView().findViewById<ImageView>(R.id.ivBack).setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.ic_back))
        requireView().findViewById<ImageView>(R.id.menuRightIV).visibility = View.GONE
        // The back row delegates to the activity's own back handling.
        requireView().findViewById<RelativeLayout>(R.id.llBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                activity!!.onBackPressed()
            }
        })

    }

    /**
     * Opens booking detail in reschedule mode, using BOOKING_DETAIL as both the screen key and the
     * request code. transactionId must be non-null.
     */
    fun gotoBookingDetail(booking:MybookingModel) {
        var bundle = Bundle()
        bundle.putInt("booking_id", booking.transactionId!!)
        bundle.putString("booking_type", "reschedule")
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.BOOKING_DETAIL)
        Transition.transitForResult(activity!!, NextActivity::class.java, Keys.SCREEN_TYPES.BOOKING_DETAIL, bundle, false)

    }
}

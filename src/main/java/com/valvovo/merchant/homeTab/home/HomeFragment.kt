/*
 * onViewCreated fills labels from the stored config, sets the duty switch from the saved customer
 * info, wires the clicks and starts two requests: getHomeData for the figures and the graph, and
 * getBookings for the list. Both success callbacks return early once the view is gone, because the
 * synthetic view ids resolve through it. The duty status lives in the customer info saved through
 * Dependencies. changeDuty writes the server's answer there and setDuty redraws from it, so the
 * switch follows the saved value. A RESULT_OK return from the booking detail screen reloads both
 * requests.
 */
package com.valvovo.merchant.homeTab.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.eltabex.HippoConfig
import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.HomeData
import com.valvovo.merchant.Module.AppConfig.mybooking.MybookingModel
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerData
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.NotificationActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DateUtils
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.homeTab.booking.BookingItemAdapter
import com.valvovo.merchant.homeTab.booking.FilterPopupFragment
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

import kotlinx.android.synthetic.main.fragment_home.*

/**
 * Home's first tab: the duty switch, the notifications bell, the dashboard figures with the weekly
 * earnings/chats graph, the working-hours shortcut, the booking date filter and the upcoming and
 * ongoing bookings.
 */
class HomeFragment : BaseFragment() {

    /** One graph page: the day numbers along the bottom and one line of values per figure. */
    class weekByData(val numbers: ArrayList<String>, val daysData: ArrayList<ArrayList<Int>>)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val config = Dependencies.getConfig(baseActivity!!)
        earningsLabelTV.text = config.earningsLabel
        bookingsLabelTV.text = getString(R.string.upcoming) + " " + config.bookingsLabel
        // Requires the saved customer info and its data to be present.
        setDuty(Dependencies.getCustomerInfo(baseActivity!!)!!.data!!.onDuty)
        notificationRL.setOnClickListener { Transition.startActivity(baseActivity!!, NotificationActivity::class.java) }
        workingHoursTV.setOnClickListener { openWorkingHoursScreen() }
        filterIV.setOnClickListener { FilterPopupFragment().show(childFragmentManager, "") }
        getHomeData()
        getBookings()
    }

    // Reads the saved count on every resume, so a count changed while another screen was on top
    // shows on return. A count of zero or less hides the badge.
    override fun onResume() {
        super.onResume()
        val count = Dependencies.getCustomerInfo(baseActivity!!)!!.data!!.notificationCount
        notificationCountTV.text = count.toString()
        notificationCountTV.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    private fun setDuty(onDuty: Boolean) {
        val config = Dependencies.getConfig(baseActivity!!)
        // The listener is removed before isChecked is set, because setting it would otherwise fire
        // changeDuty and send a toggle the user never made. The listener is put back afterwards.
        dutySwitch.setOnCheckedChangeListener(null)
        dutySwitch.isChecked = onDuty
        dutyTV.text = if (onDuty) config.onDutyLabel else config.offDutyLabel
        dutySwitch.setOnCheckedChangeListener { _, _ -> changeDuty() }
    }

    /** The server flips the duty status; the answer is the updated expert. */
    private fun changeDuty() {
        // Only headers are sent; the position the user moved the switch to is not part of the
        // request.
        RestClient.getApiInterface(baseActivity!!).onDutyOffDuty(headerValues)
            .enqueue(object : ResponseResolver<BaseModel>(baseActivity!! as Activity, true, true) {
                override fun success(baseModel: BaseModel) {
                    val customerInfo = Dependencies.getCustomerInfo(baseActivity!!)!!
                    // Only onDuty is taken from the answer and merged into the saved customer
                    // info; the other saved fields stay as they were.
                    customerInfo.data!!.onDuty = baseModel.toResponseModel(CustomerData::class.java).onDuty
                    Dependencies.saveCustomerInfo(baseActivity!!, customerInfo)
                    setDuty(customerInfo.data!!.onDuty)
                    showToast(baseModel.message)
                }

                override fun failure(error: APIError) {
                    // The user has already moved the switch, so it is reset to the saved value and
                    // never shows a state the server did not take.
                    setDuty(Dependencies.getCustomerInfo(baseActivity!!)!!.data!!.onDuty)
                    showToast(error.message)
                }
            })
    }

    private fun getHomeData() {
        val params = CommonParams.Builder().add("offset", Utils.getCurrentTimezoneOffset()).build()
        RestClient.getApiInterface(baseActivity!!).getChatData(params.map, headerValues)
            .enqueue(object : ResponseResolver<BaseModel>(baseActivity!! as Activity, false, true) {
                override fun success(baseModel: BaseModel) {
                    // The answer can arrive after the view is destroyed, and the synthetic views
                    // cannot be reached then, so the result is dropped.
                    if (view == null) return
                    val homeData = baseModel.toResponseModel(HomeData::class.java)
                    totalBookingsTV.text = homeData.totalBookings.toString()
                    totalEarningsTV.text = homeData.currencySymbol + homeData.getFormattedTotalEarnings()
                    monthEarningsTV.text = homeData.currencySymbol + homeData.formattedThisMonthEarnings
                    totalChatsTV.text = homeData.totalChats.toString()
                    activeChatsTV.text = homeData.activeChats.toString()
                    (activity as? HomeActivity)?.setMessageCount(homeData.unreadChats.toString())
                    graphVP.adapter = CustomPagerAdapter(baseActivity!!, weeks(homeData))
                    // Opens on the last seven-day group: with 3 pages, that is item 2.
                    graphVP.currentItem = graphVP.adapter!!.count - 1
                }

                override fun failure(error: APIError) {
                    showToast(error.message)
                }
            })
    }

    /** Splits the day-wise earnings and chats into pages of seven days. */
    private fun weeks(homeData: HomeData): ArrayList<weekByData> {
        // A missing list counts as empty, which gives no pages.
        val earnings = homeData.dayWiseEarning ?: ArrayList()
        val chats = homeData.dayWiseChats ?: ArrayList()
        val weeks = ArrayList<weekByData>()
        // Pages start at indices 0, 7, 14 and so on. With 10 days, page one holds days 0 to 6 and
        // page two holds days 7 to 9, so only the last page can be short.
        for (start in earnings.indices step 7) {
            val numbers = ArrayList<String>()
            val earningLine = ArrayList<Int>()
            val chatLine = ArrayList<Int>()
            for (i in start until minOf(start + 7, earnings.size)) {
                // Each date must be present. It is cut from yyyy-MM-dd down to its two-digit day.
                numbers.add(DateUtils.getFormattedDate(earnings[i].date!!, "yyyy-MM-dd", "dd"))
                earningLine.add(earnings[i].totalEarning ?: 0)
                // Chats are matched to earnings by index. A chats list shorter than the earnings
                // list fills the gap with 0, and chats beyond the earnings count are ignored.
                chatLine.add(chats.getOrNull(i)?.totalChats ?: 0)
            }
            weeks.add(weekByData(numbers, arrayListOf(earningLine, chatLine)))
        }
        return weeks
    }

    /** The upcoming and ongoing bookings. */
    private fun getBookings() {
        val params = CommonParams.Builder().add("offset", Utils.getCurrentTimezoneOffset()).build()
        RestClient.getApiInterface(baseActivity!!).getBooking(params.map, headerValues)
            .enqueue(object : ResponseResolver<BaseModel>(baseActivity!! as Activity, true, true) {
                override fun success(baseModel: BaseModel) {
                    if (view == null) return
                    // The answer is read as an array of bookings. An empty array shows the
                    // no-booking text and still sets an empty adapter, which clears rows from an
                    // earlier load.
                    val bookings = ArrayList(baseModel.toResponseModel(Array<MybookingModel>::class.java).toList())
                    noBookingTV.visibility = if (bookings.isEmpty()) View.VISIBLE else View.GONE
                    setAdapter(bookings)
                }

                override fun failure(error: APIError) {
                    showToast(error.message)
                }
            })
    }

    private fun setAdapter(bookings: ArrayList<MybookingModel>) {
        val adapter = BookingItemAdapter(baseActivity!!, bookings)
        bookingRV.adapter = adapter
        adapter.callBackRegister(object : BookingItemAdapter.BookingCallBack {
            override fun reschedule(booking: MybookingModel) {
                val bundle = Bundle()
                // transactionId must be set. The detail screen is opened for a result under
                // BOOKING_DETAIL, which onActivityResult checks before reloading.
                bundle.putInt("booking_id", booking.transactionId!!)
                bundle.putString("booking_type", "reschedule")
                bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.BOOKING_DETAIL)
                Transition.transitForResult(baseActivity!!, NextActivity::class.java, Keys.SCREEN_TYPES.BOOKING_DETAIL, bundle, false)
            }

            override fun zoomBooking(booking: MybookingModel) {
                // An appointmentRoomType of 3 uses the daily link; any other value uses the zoom
                // link.
                goToZoom(if (booking.appointmentRoomType == 3) booking.appointmentDailyLink else booking.appointmentZoomLink)
            }

            override fun joinSession(bookiingData: MybookingModel) {
                // A roomType of 1 starts a session through HippoConfig with the session id; any
                // other room type opens zoomLink.
                if (bookiingData.roomType == 1) {
                    HippoConfig.getInstance().startSession(baseActivity!!, bookiingData.sessionId!!.toString(), 1)
                } else {
                    goToZoom(bookiingData.zoomLink)
                }
            }

            override fun SessionDetail(bookiingData: MybookingModel) {
                val bundle = Bundle()
                bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.SESSIONS_DETAIL)
                bundle.putString("product_id", bookiingData.sessionId.toString())
                Transition.startActivity(baseActivity!!, NextActivity::class.java, bundle, false)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK return under BOOKING_DETAIL reloads the bookings and the dashboard
        // figures.
        if (requestCode == Keys.SCREEN_TYPES.BOOKING_DETAIL && resultCode == Activity.RESULT_OK) {
            getBookings()
            getHomeData()
        }
    }
}

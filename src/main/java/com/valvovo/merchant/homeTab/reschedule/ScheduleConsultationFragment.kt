/*
 * Lets a user pick a date, a slot length and a time slot for a listing and, in reschedule mode,
 * submits the chosen time. On view creation it reads the listing from the arguments, sets up the
 * date and time adapters, then asks for the listing's available dates. The success handler builds
 * a month index, sets the starting duration and price from the first enabled slot, and loads slots
 * for the first date. Date taps, month arrows and duration picks all go through getTimeSlotApi,
 * which records the date and keeps continue disabled until a slot is tapped. Duration and price
 * are kept in the tags of durationTV and priceFianlTV.
 */
package com.valvovo.merchant.homeTab.reschedule

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.CustomPriceSlot
import com.valvovo.merchant.Module.AppConfig.SchduleConsultionData
import com.valvovo.merchant.Module.AppConfig.TimeSlotModel
import com.valvovo.merchant.Module.AppConfig.product.ProductDescription
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DateUtils
import com.valvovo.merchant.Utility.Log
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.dialog.RescheduleDialog
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

import kotlinx.android.synthetic.main.fragment_schedule_consultation.*
import kotlinx.android.synthetic.main.schedule_time_interval_view.view.*
import kotlinx.android.synthetic.main.time_text_view.view.*

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Handles clicks for the four views that onViewCreated registers through Utils.setOnClickListener.
 */
class ScheduleConsultationFragment : BaseFragment(), View.OnClickListener {
    /**
     * The same list object is given to SessionTimeSlotAdapter and is cleared and refilled in place
     * on each slot response, so the click handler can index it by adapter position.
     */
    private val timeSlotList = ArrayList<TimeSlotModel>()
    /**
     * Dates as "yyyy-MM-dd" strings from the dates response; its indices match date adapter
     * positions and the values in monthHashMap.
     */
    private var activeDates = ArrayList<String>()
    private var productData: ProductDescription? = null
    /**
     * Enabled slot options from the dates response. Entry 0 supplies the starting duration and
     * price, and the duration popup builds one row per entry.
     */
    private var slotList = ArrayList<CustomPriceSlot>()
    private var listingId = 0
    /**
     * startingTime and endingTime are copied from the tapped slot and joined with selectedDate in
     * callRescheduleApi, which parses them with "hh:mm aa".
     */
    private var startingTime = ""
    private var endingTime = ""
    private var selectedTimeSlot: TimeSlotModel? = null
    /**
     * Index into activeDates that the duration popup uses to reload slots for the current date.
     */
    private var selectedDatePosition = 0
    /**
     * Maps a "MMMM yyyy" label to the first index in activeDates that falls in that month. If
     * indices 0 to 2 are in one month and 3 is in the next, the first label maps to 0 and the
     * second to 3.
     */
    private var monthHashMap = HashMap<String, Int>()
    /**
     * Distinct month labels in order of first appearance. monthPosition indexes this list and is
     * driven by the arrows and date taps.
     */
    private  var monthNameList = ArrayList<String>()
    private var monthPosition = 0
    /**
     * The date last passed to getTimeSlotApi; it is empty until the first slot request.
     */
    private var selectedDate = ""
    private lateinit var timeSlotAdapter: SessionTimeSlotAdapter
    private lateinit var dateAdapter: AvailableDateAdapter
    private lateinit var linearLayoutManager:LinearLayoutManager
    private var selectedTime = ""
    /**
     * Index passed to the adapter as the preselected slot. It is set when a slot's startTime
     * equals selectedTime and keeps its value across responses.
     */
    private var timePos = -1
    /**
     * Set only when the arguments contain "booking_type". It locks the duration and makes the
     * continue button open the confirm dialog.
     */
    private var isReschedule = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_schedule_consultation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Utils.setOnClickListener(
            this,
            backRL,
            continueBT,
            nextRl,
            durationTV
        )
        // The arguments must hold a ProductDescription under "listingData" with a non-null
        // listingId, or these lines throw.
        productData = arguments!!.getSerializable("listingData") as ProductDescription
        listingId = productData?.listingId!!
        // Reschedule data is applied first so durationTV's tag is set before any slot request
        // reads it. The adapters must exist before getAppoitmentdates, because its success handler
        // calls dateAdapter.notifyData.
        setReschedulingData() //for rescheduling
        setDateAdapter()
        setTimeSlotAdapter()
        getAppoitmentdates()
        // The back arrow starts dimmed because monthPosition starts at 0.
        backRL?.alpha = .5f
        backortitileTV?.setOnClickListener {
            baseActivity!!.onBackPressed()
        }
    }

    private fun setTimeZoneText(timeZoneArr: String?) {
        time?.text =
            "${getString(R.string.time)} ${getString(R.string.based_on_your_timezone)} ($timeZoneArr)"
    }
    /**
     * In reschedule mode the booked interval goes into durationTV's tag, and it is later sent as
     * slot_interval. Disabling durationTV stops its clicks, so the duration popup cannot open.
     * customPrice must be non-null. A positive price is shown unformatted; otherwise the price
     * shows as free with a tag of 0.0.
     */
    private fun setReschedulingData(){
        if (arguments!!.containsKey("booking_type")){
            backortitileTV?.text = getString(R.string.reschedule_appointment)
            continueBT.text = getString(R.string.confirm_)
            isReschedule = true
            durationTV?.isEnabled = false
            durationTV?.text = "${productData!!.slotInterval} ${getString(R.string.mins)}"
            durationTV?.tag = productData!!.slotInterval
            val customPrice=productData?.customPrice!!
            if(customPrice>0.0){
                priceFianlTV?.tag = customPrice.toString()
                priceFianlTV?.text = productData!!.currencySymbol + customPrice.toString()
                priceTV?.text = productData!!.currencySymbol + customPrice.toString()
            }else{
                priceFianlTV?.tag = 0.0
                priceFianlTV?.text = getString(R.string.free)
                priceTV?.text = getString(R.string.free)
            }
        }
    }
    /**
     * Formats with US symbols so the decimal separator is always a point. For example, 12.5
     * becomes "12.50", shown after the currency symbol and stored as that string in the tag. A
     * price of zero or less shows as free with a Double tag of 0.0. In reschedule mode the
     * duration is left alone.
     */
    fun setPriceAccToSlot(slotTime:Int,price:Double) {
        if (!isReschedule) {
            durationTV?.text = "${slotTime} ${getString(R.string.mins)}"
            durationTV?.tag = slotTime
        }
        if (price > 0.0) {
            val symbols = DecimalFormatSymbols(Locale.US)
            val format = DecimalFormat("0.00", symbols)
            priceTV?.text = "${productData!!.currencySymbol}${format.format(price)}"
            priceFianlTV?.text = "${productData!!.currencySymbol}${format.format(price)}"
            priceFianlTV?.tag = format.format(price).toString()
        } else {
            priceFianlTV?.tag = 0.0
            priceFianlTV?.text = getString(R.string.free)
            priceTV?.text = getString(R.string.free)
        }
    }
    private fun setTimeSlotAdapter() {
        // Starts with eight columns; each non-empty slot response replaces this layout manager.
        val mLayoutManager: RecyclerView.LayoutManager =
            GridLayoutManager(context, 8)
        timeSlotRecyclerView.layoutManager = mLayoutManager
        timeSlotAdapter = SessionTimeSlotAdapter(timeSlotList, "")
        timeSlotRecyclerView.adapter = timeSlotAdapter
        // A tap requires the slot's startTime and endTime to be non-null. It enables continue,
        // which getTimeSlotApi disabled.
        timeSlotAdapter.setOnItemClickListener(object : SessionTimeSlotAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                selectedTimeSlot = timeSlotList[position]
                startingTime = selectedTimeSlot!!.startTime!!
                endingTime = selectedTimeSlot!!.endTime!!
                continueBT.alpha = 1f
                continueBT.isEnabled = true
            }
        })
    }

    private fun setDateAdapter() {
        linearLayoutManager=LinearLayoutManager(activity,
            RecyclerView.HORIZONTAL,false)
        // The adapter receives the activeDates list itself, which is later filled and passed again
        // through notifyData.
        dateAdapter = AvailableDateAdapter(activeDates, "")
        dateRecyclerView.layoutManager = linearLayoutManager
        dateRecyclerView.adapter = dateAdapter
        dateAdapter.setOnItemClickListener(object : AvailableDateAdapter.OnItemClickListener {
            // Tapping a date updates the month label and monthPosition, then reloads slots for
            // that date. indexOf finds the label because monthNameList is built from the same
            // dates.
            override fun onItemClick(position: Int) {
                selectedDatePosition = position
                val nameMonth = getDateMonth(activeDates[position])
                dateMonthTV.text = nameMonth
                monthPosition = monthNameList.indexOf(nameMonth)
                getTimeSlotApi(activeDates[position])
            }
        })
    }

    override fun onClick(v: View?) {
        // Each arrow moves one month within range, then selects, scrolls to and loads the first
        // date of that month. For example, with monthPosition at 1, back moves it to 0 and selects
        // the index stored for the first label.
        when (v?.id) {
            R.id.backRL -> {
                if (monthPosition>0) {
                    monthPosition -= 1
                    dateMonthTV.text = monthNameList[monthPosition]
                    val pos = monthHashMap[monthNameList[monthPosition]]!!
                    selectedDatePosition = pos
                    dateAdapter.selectionPosition = pos
                    linearLayoutManager.scrollToPositionWithOffset(pos,0)
                    dateAdapter.notifyItemData(pos)
                    val selectedDate = activeDates[pos]
                    getTimeSlotApi(selectedDate)
                }
                buttonEnableDisable()
            }
            R.id.nextRl -> {
                if (monthPosition<monthNameList.size-1) {
                    monthPosition += 1
                    nextRl.isClickable = true
                    dateMonthTV.text = monthNameList[monthPosition]
                    val pos = monthHashMap[monthNameList[monthPosition]]!!
                    selectedDatePosition = pos
                    dateAdapter.selectionPosition = pos
                    linearLayoutManager.scrollToPositionWithOffset(pos,0)
                    dateAdapter.notifyItemData(pos)
                    val selectedDate = activeDates[pos]
                    getTimeSlotApi(selectedDate)
                }
                buttonEnableDisable()
            }
            R.id.durationTV -> {
                displayPopupWindow(v)
            }
            R.id.continueBT->{
                if (isReschedule){
                    confirmDialog()
                }
            }
        }
    }
    /**
     * Only alpha changes here; the range checks in onClick are what stop the arrows at either end.
     */
    private fun buttonEnableDisable(){
        if (monthPosition>0){
            backRL.alpha = 1f
        }else{
            backRL.alpha = .5f
        }
        if (monthPosition<monthNameList.size-1){
            nextRl.alpha = 1f
        }else{
            nextRl.alpha = .5f
        }
    }

    /**
     * The callback is attached after show. Its reschedule callback ignores detail and calls
     * callRescheduleApi.
     */
    private fun confirmDialog() {
        val dialog = RescheduleDialog()
        val manager: FragmentManager = activity!!.supportFragmentManager
        dialog.show(manager, dialog.tag)
        dialog.setRescheduleCallBack(object : RescheduleDialog.addViewCallBack {
            override fun reschedule(detail: String) {
                callRescheduleApi()
            }
        })
    }

    /**
     * Hides the date row until dates arrive and sends listing_id with the device timezone offset.
     * build() runs before builder.map is read.
     */
    private fun getAppoitmentdates() {
        dateLayoutLL?.visibility = View.INVISIBLE
        val builder = CommonParams.Builder()
            .add("listing_id", listingId)
            .add("offset", Utils.getCurrentTimezoneOffset())
        builder.build()
        RestClient.getApiInterface(context).getListingAppointment(builder.map)
            .enqueue(object : ResponseResolver<BaseModel>(activity!!,true,true) {
                override fun success(baseModel: BaseModel) {
                    dateLayoutLL?.visibility = View.VISIBLE
                    val model =
                        baseModel.toResponseModel(SchduleConsultionData::class.java)
                    activeDates.addAll(model.dateList)
                    slotList.addAll(model.enableSlot)
                    // authorTimeZone must be non-null in the response.
                    val abbrName = model.authorTimeZone!!.abbr
                    setTimeZoneText(abbrName)
                    // The first enabled slot supplies the starting duration and price. With no
                    // slots the screen is closed and the code below does not run.
                    if (slotList.size>0){
                        setPriceAccToSlot(slotList[0].slotInterval,slotList[0].price)
                    }else{
                        showToast("No time slot available ")
                        baseActivity!!.onBackPressed()
                        return
                    }
                    // Builds the month index in date order. On first load selectedDate is still
                    // empty, so selectedDatePosition only changes if it matches a date.
                    for (i in activeDates.indices) {
                        val nameMonth = getDateMonth(activeDates[i])
                        if (!monthHashMap.containsKey(nameMonth)) {
                            monthHashMap[nameMonth] = i
                            monthNameList.add(nameMonth)
                        }
                        if (selectedDate==activeDates[i]){
                            selectedDatePosition = i
                        }
                    }
                    if (activeDates.isNotEmpty()){
                        dateAdapter.notifyData(activeDates)
                    }
                    Log.e("monthHashMap-==", "" + monthHashMap.toString())
                    if (activeDates.isEmpty()) return
                    dateMonthTV.text = monthNameList[monthPosition]
                    // Loads slots for the first date while monthPosition is still 0, so the label
                    // shows the first month.
                    getTimeSlotApi(activeDates[0])
                }

                override fun failure(error: APIError) {
                    showToast(error.message)
                }
            })
    }

    /**
     * Locale.ENGLISH keeps month labels in English, so the same date always gives the same key in
     * monthHashMap.
     */
    var parser =  SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    var formatter = SimpleDateFormat("MMMM yyyy",Locale.ENGLISH)
    /**
     * Turns "yyyy-MM-dd" into "MMMM yyyy". SimpleDateFormat.parse throws ParseException on input
     * that does not start with that pattern.
     */
    private fun getDateMonth(date: String): String {
        val dt =  parser.parse(date.trim())
        val monthName = formatter.format(dt!!)
        return monthName
    }
    /**
     * Joins selectedDate with the 12-hour slot times and reformats them to "yyyy-MM-dd HH:mm"
     * through DateUtils. transactionProcessId must be non-null. On success the activity gets
     * RESULT_OK and the screen is closed through onBackPressed.
     */
    private fun callRescheduleApi(){
        val startTime =
            DateUtils.getFormattedDateUTC("$selectedDate $startingTime", "yyyy-MM-dd hh:mm aa", "yyyy-MM-dd HH:mm")
        val endTime =
            DateUtils.getFormattedDateUTC("$selectedDate $endingTime", "yyyy-MM-dd hh:mm aa", "yyyy-MM-dd HH:mm")
        val params = CommonParams.Builder()
            .add("offset", Utils.getCurrentTimezoneOffset())
            .add("transaction_id", productData!!.transactionProcessId!!)
            .add("start_time", startTime)
            .add("end_time", endTime)
            .build()
        RestClient.getApiInterface(activity!!).rescheduleAppointment(params.map, getHeaderValues())
            .enqueue(object : ResponseResolver<BaseModel>(activity!!,true,true) {
                override fun success(t: BaseModel?) {
                    val intent= Intent()
                    activity!!.setResult(Activity.RESULT_OK,intent)
                    activity!!.onBackPressed()
                }
                override fun failure(error: APIError?) {
                    showToast(error!!.message)
                }
            })
    }

    /**
     * Every date or duration change comes here. It stores the date, shows the spinner and disables
     * continue until a slot is tapped again. The slot_interval value is durationTV's tag.
     */
    private fun getTimeSlotApi(selectedDate: String) {
        this.selectedDate = selectedDate
        progressRL?.visibility = View.VISIBLE
        timeSlotRecyclerView.visibility = View.GONE
        continueBT.isEnabled = false
        continueBT.alpha = 0.5f
        var params = CommonParams.Builder()
            .add("session_token", Dependencies.getSessionToken(activity!!))
            .add("listing_id", listingId)
            .add("date", selectedDate)
            .add("slot_interval", durationTV.tag)
            .add("offset", Utils.getCurrentTimezoneOffset())
            .build()
        RestClient.getApiInterface(activity!!).getListingSlots(params.map)
            .enqueue(object : ResponseResolver<BaseModel>(activity!!,false,true) {
                override fun success(baseModel: BaseModel) {
                    progressRL?.visibility = View.GONE
                    timeSlotRecyclerView.visibility = View.VISIBLE
                    timeSlotList.clear()
                    val models = baseModel.toResponseModel(
                        Array<TimeSlotModel>::class.java
                    )
                    // Only slots marked available are kept. The grid uses one column per slot, up
                    // to eight: 5 slots give 5 columns, and 11 give 8 columns with 3 in a second
                    // row. The span is never zero because this branch needs at least one slot.
                    if(models.isNotEmpty()) {
                        for (i in models.indices) {
                            if (models[i].available)
                                timeSlotList.add(models[i])
                        }
                        if (timeSlotList.size>0) {
                            errorTV.visibility=View.GONE
                            timeSlotAdapter.selectionPosition = -1
                            if(timeSlotList.size<8){
                                val mLayoutManager: RecyclerView.LayoutManager =
                                    GridLayoutManager(context, timeSlotList.size)
                                timeSlotRecyclerView.setLayoutManager(mLayoutManager)
                            }else{
                                val mLayoutManager: RecyclerView.LayoutManager =
                                    GridLayoutManager(context, 8)
                                timeSlotRecyclerView.setLayoutManager(mLayoutManager)
                            }
                        } else {
                            errorTV.visibility = View.VISIBLE
                        }
                        for(i: Int in timeSlotList.indices){
                            if (selectedTime == timeSlotList[i].startTime){
                                timePos = i
                            }
                        }
                        timeSlotAdapter.notifyData(timeSlotList,timePos)
                    }else{
                        errorTV.visibility = View.VISIBLE
                        timeSlotAdapter.selectionPosition = -1
                        timeSlotAdapter.notifyData(timeSlotList,timePos)
                    }
                }

                override fun failure(error: APIError) {
                    progressRL?.visibility = View.GONE
                    Utils.showToast(activity!!, error.message, 0)
                }
            })
    }
        /**
         * Replaced with a new PopupWindow each time the duration view is clicked.
         */
        var popup = PopupWindow()

    /**
     * Builds one row per slotList entry and stores the entry index in the row's tag. The row whose
     * interval equals durationTV's current Int tag is highlighted. A tap applies that interval and
     * price, reloads slots for activeDates[selectedDatePosition], then closes the popup.
     */
    private fun displayPopupWindow(anchorView: View) {
        popup = PopupWindow(activity!!)
        val layout = layoutInflater.inflate(R.layout.schedule_time_interval_view, null)
        popup.contentView = layout
        popup.height = WindowManager.LayoutParams.WRAP_CONTENT
        popup.width = WindowManager.LayoutParams.WRAP_CONTENT
        popup.isOutsideTouchable = true
        popup.isFocusable = true
        var interval = durationTV.tag
        for (i in 0 until slotList.size) {
            val childlayout: View = layoutInflater.inflate(R.layout.time_text_view, null)
            childlayout.textView.text = "${slotList[i].slotInterval} ${getString(R.string.mins)}"
            childlayout.textView.tag = i
            if (interval==slotList[i].slotInterval){
                childlayout.textView.background =
                    ContextCompat.getDrawable(baseActivity!!, R.drawable.button_rounded)
                childlayout.textView.setTextColor(
                    ContextCompat.getColor(
                        baseActivity!!,
                        R.color.white
                    )
                )
            }
            childlayout.textView.setOnClickListener {
                setPriceAccToSlot(slotList[childlayout.textView.tag as Int].slotInterval,slotList[childlayout.textView.tag as Int].price)
                getTimeSlotApi(activeDates[selectedDatePosition])
                popup.dismiss()
            }
            layout.timeSlotLL.addView(childlayout)
        }
        // A background drawable is set so that touches outside the popup can dismiss it on
        // platforms that need one for outside-touch handling.
        popup.setBackgroundDrawable(BitmapDrawable())
        popup.showAsDropDown(anchorView)
    }
}

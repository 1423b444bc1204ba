/*
 * Loads one booking from the server by the "booking_id" argument, shows its details to the
 * merchant, and lets them answer a reschedule request, start a reschedule, join the session, open
 * chat or open a redirect link. onViewCreated hides the content, wires the buttons and header,
 * then requests the detail. On success the response replaces bookingModel, and setData,
 * checkReqData and additionalInfoHandling run in that order, each toggling views by tense, booking
 * type and reschedule flags. setData also fills productDescription, which gotoScheduleBooking
 * later hands to the schedule screen. Accept, decline and an OK result from scheduling all set
 * RESULT_OK on the activity and go back.
 */
package com.valvovo.merchant.homeTab.booking

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.eltabex.HippoConfig
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.mybooking.MybookingModel
import com.valvovo.merchant.Module.AppConfig.product.ProductDescription
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DateUtils
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.adapter.BookingDetailAdapter
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

/**
 * One onClick dispatches all five action buttons registered in onViewCreated, by view id.
 */
class BookingDetailFragment : BaseFragment(),View.OnClickListener {
    /**
     * A bookingType equal to this value is excluded from the non-session rules in setData: its
     * reschedule button is hidden and its bottom bar keeps the layout default. It is a public var,
     * so changing it changes which bookings get that treatment.
     */
    var SESSION_TYPE:Int = 2
    /**
     * Replaced as a whole in the detail request's success callback; the rendering and action
     * methods read it, so before that call returns they see this empty default.
     */
    private var bookingModel=MybookingModel()
    /**
     * Attached to rvTimeline in onViewCreated while still empty, and filled later through
     * setTimelineData only when rescheduleActivity has entries.
     */
    private var adapter = ActivityTimeLineAdapter()
    /**
     * Populated at the end of setData and serialized into the reschedule bundle by
     * gotoScheduleBooking, so it only holds booking values after a successful load.
     */
    private var productDescription=ProductDescription()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_booking_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Content stays hidden until the detail request succeeds; the success callback then shows
        // it and hides progressBR, while a failure leaves it hidden.
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.GONE
        Utils.setOnClickListener(
            this, requireView().findViewById<TextView>(R.id.tvReschedule),
            requireView().findViewById<TextView>(R.id.tvAccept),
            requireView().findViewById<TextView>(R.id.chatButtonTV),
            requireView().findViewById<TextView>(R.id.tvDecline),
            requireView().findViewById<TextView>(R.id.osiguBT)
        )
        requireView().findViewById<RecyclerView>(R.id.rvTimeline).layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvTimeline).adapter = adapter
        setHeader()
        // requireArguments throws if the fragment has no arguments, and getInt yields 0 when
        // "booking_id" is absent; the id is sent to the server as transaction_id.
        getBookingDetail(requireArguments().getInt("booking_id"))
    }

    private fun getBookingDetail(transaction_id: Int) {
        val params = CommonParams.Builder().add("transaction_id",transaction_id).build()
        RestClient.getApiInterface(requireActivity()).getBookingDetail(
            params.map, getHeaderValues()
        ).enqueue(object : ResponseResolver<BaseModel?>(requireActivity(), true, true) {
            override fun success(baseModel: BaseModel?) {
                // The response can arrive after the view is destroyed, and requireView would then
                // throw, so the callback stops here.
                if (this@BookingDetailFragment.view == null) return
                bookingModel = baseModel!!.toResponseModel(MybookingModel::class.java)
                requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.progressBR).visibility = View.GONE
                // Order matters: setData decides tvReschedule visibility first, and checkReqData
                // then overrides tvReschedule and tvPending based on the reschedule state.
                setData()
                checkReqData()
                additionalInfoHandling()
            }

            override fun failure(error: APIError?) {
                // Only a toast is shown; the progress bar stays visible and the content stays
                // hidden, and no retry is made.
                this@BookingDetailFragment.showToast(error!!.message)
            }
        })
    }
    /**
     * Shows the additional-fields title and card only when transactionCheckoutFields has entries,
     * and gives each row a tap action; with an empty list both views are hidden.
     */
    private fun additionalInfoHandling() {
        if(bookingModel.transactionCheckoutFields.size>0){
            requireView().findViewById<TextView>(R.id.tiitleAddFields).visibility=View.VISIBLE
            requireView().findViewById<CardView>(R.id.addfieldsCard).visibility=View.VISIBLE
            val list = bookingModel.transactionCheckoutFields
            val addfieldsAdapter= BookingDetailAdapter(list,this)
            requireView().findViewById<RecyclerView>(R.id.addFieldsRV).setAdapter(addfieldsAdapter)
            // The click callback looks up the field by position in bookingModel at tap time, not
            // in the list captured when the adapter was built.
            addfieldsAdapter.setOnItemClickListener(object : BookingDetailAdapter.OnItemClickListener{
                override fun onItemClick(postion: Int) {
                    // finalValue is opened as a URI with ACTION_VIEW. If no app handles the URI,
                    // nothing is opened.
                    val uri = Uri.parse(bookingModel.transactionCheckoutFields!!.get(postion).finalValue)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                }
            })
        }else{
            requireView().findViewById<TextView>(R.id.tiitleAddFields).visibility=View.GONE
            requireView().findViewById<CardView>(R.id.addfieldsCard).visibility=View.GONE
        }
    }

    /**
     * Applies three blocks in sequence, where later blocks override earlier ones. Example:
     * acceptRequiredReschedule true, rescheduleAppointmentId 5, tense 2 shows the request layout
     * and buttons, hides tvReschedule and fills the requested date and time; the same flags with
     * tense 1 show tvPending in the second block, then the third block hides it and all other
     * request views.
     */
    private fun checkReqData() {
        // tense: 2 upcoming, 1 ongoing, 0 past
        if (bookingModel.acceptRequiredReschedule!! && bookingModel.rescheduleAppointmentId != -1 && bookingModel.tense != null && bookingModel.tense==2) {
            requireView().findViewById<LinearLayout>(R.id.llRequestLayout).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llRequestButton).visibility = View.VISIBLE
             requireView().findViewById<TextView>(R.id.tvOldAppointment).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvPending).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvReschedule).visibility = View.GONE
            // The request date arrives as dd-MM-yyyy and is shown as dd MMM yyyy, while the
            // request time is shown exactly as received.
            requireView().findViewById<TextView>(R.id.tvRequestDate).text = DateUtils.getApiDateFromate(bookingModel.rescheduleRequestDate!!, "dd-MM-yyyy", "dd MMM yyyy")
            requireView().findViewById<TextView>(R.id.tvRequestTime).text = bookingModel.rescheduleRequestTime
        } else {
            requireView().findViewById<LinearLayout>(R.id.llRequestLayout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llRequestButton).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvOldAppointment).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvPending).visibility = View.GONE
        }
        // A request awaiting response keeps tvPending visible even when the first block hid it.
        // Otherwise, when canRequestReschedule is false and rescheduleAppointmentId is not -1,
        // tvPending is relabeled with the requested string and tint.
        if (bookingModel.acceptRequiredReschedule!!) {
            requireView().findViewById<TextView>(R.id.tvPending).visibility =View.VISIBLE
        } else if (bookingModel.canRequestReschedule!!.not()) {
            if (bookingModel.rescheduleAppointmentId!=-1) {
                requireView().findViewById<TextView>(R.id.tvPending).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvPending).text = getString(R.string.requested)
                requireView().findViewById<TextView>(R.id.tvPending).setBackgroundTintList(resources.getColorStateList(R.color.requested))
            }
        }
        // Ongoing and past bookings end with every request view and the reschedule button hidden,
        // whatever the two blocks above or setData chose.
        if (bookingModel.tense != null && (bookingModel.tense==1 || bookingModel.tense==0 )) {
            requireView().findViewById<LinearLayout>(R.id.llRequestLayout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llRequestButton).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvOldAppointment).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvPending).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvReschedule).visibility = View.GONE
        }
    }

    private fun setHeader() {
        requireView().findViewById<TextView>(R.id.tvHeading).setText(getString(R.string.booking_details))
        requireView().findViewById<RelativeLayout>(R.id.llBack).visibility =View.VISIBLE
        // Back is delegated to the host activity's onBackPressed, so this screen sets no activity
        // result on that path.
        requireView().findViewById<RelativeLayout>(R.id.llBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireActivity().onBackPressed()
            }
        })
    }
    /**
     * Fills the summary from bookingModel and decides the status badge, price, reschedule button,
     * bottom bar, buffer time, Osigu button and trial label, then copies booking values into
     * productDescription.
     */
    private fun setData() {
        requireView().findViewById<TextView>(R.id.tvBookingName).text = bookingModel.listingTitle
        // Start and end times are parsed with the same UTC ISO pattern. dateTimeTV gets the full
        // start date and time, a hyphen, then only the end clock time, in the form dd MMM yyyy,
        // hh:mm aa-hh:mm aa.
        val startformatedTime = DateUtils.getApiDateFromate(
            bookingModel.startTime!!,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "dd MMM yyyy, hh:mm aa"
        )
        val date = startformatedTime + "-" + DateUtils.getFormattedDateUTC(
            bookingModel.endTime!!,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "hh:mm aa"
        )
        requireView().findViewById<TextView>(R.id.dateTimeTV).text=date

        // A null or empty image URL sets the default drawable directly; otherwise Glide loads the
        // URL and shows the same drawable as a placeholder.
        if (bookingModel.listingImage!=null && bookingModel.listingImage!!.length>0){
            Glide.with(requireActivity())
                .load(bookingModel.listingImage)
                .placeholder(R.drawable.default_image)
                .into(requireView().findViewById<ImageView>(R.id.listingImage))
        }else{
            requireView().findViewById<ImageView>(R.id.listingImage).setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.default_image))
        }
        requireView().findViewById<TextView>(R.id.tvBookingDate).text = DateUtils.getApiDateFromate(bookingModel.startTime!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM yyyy")
        requireView().findViewById<TextView>(R.id.tvBookingTime).text = DateUtils.getApiDateFromate(bookingModel.startTime!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm aa").plus("-")
            .plus(
                DateUtils.getFormattedDateUTC(
                    bookingModel.endTime!!,
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    "hh:mm aa"
                )
            )
        requireView().findViewById<TextView>(R.id.tvStatus).visibility=View.VISIBLE
        // Badge by tense: 2 is upcoming, 1 is ongoing, and any other value, null included, is
        // shown as past with the completed tint.
        if (bookingModel.tense != null && bookingModel.tense==2) {
            requireView().findViewById<TextView>(R.id.tvStatus).setText(getString(R.string.upcoming))
            requireView().findViewById<TextView>(R.id.tvStatus).setBackgroundTintList(resources.getColorStateList(R.color.upcoming))
        }else if (bookingModel.tense != null && bookingModel.tense==1) {
            requireView().findViewById<TextView>(R.id.tvStatus).setText(getString(R.string.ongoing))
            requireView().findViewById<TextView>(R.id.tvStatus).setBackgroundTintList(resources.getColorStateList(R.color.ongoing))
        } else {
            requireView().findViewById<TextView>(R.id.tvStatus).setText(getString(R.string.past))
            requireView().findViewById<TextView>(R.id.tvStatus).setBackgroundTintList(resources.getColorStateList(R.color.completed))
        }
        // Demo bookings always read as free. Otherwise a price above 0 is shown as the currency
        // symbol directly followed by the price, with no space, and 0 or less also reads as free.
        if(bookingModel.isDemoBooking){
            requireView().findViewById<TextView>(R.id.tvBookingAmount).text = requireActivity().getString(R.string.free)
        }else{
            if (bookingModel.transactionPrice!! > 0) {
                requireView().findViewById<TextView>(R.id.tvBookingAmount).text = bookingModel.currencySymbol + "" + bookingModel.transactionPrice
            } else {
                requireView().findViewById<TextView>(R.id.tvBookingAmount).text = requireActivity().getString(R.string.free)
            }
        }
        // The reschedule button is visible only for a non-session booking whose tense is neither 1
        // nor 0 and whose canRequestReschedule is true. Session bookings fall to the last branch
        // and are hidden. canRequestReschedule is read only when the first two branches do not
        // match.
        if (bookingModel.bookingType != SESSION_TYPE && bookingModel.tense != null && bookingModel.tense==1) {
            requireView().findViewById<TextView>(R.id.tvReschedule).visibility =View.GONE
        } else if (bookingModel.bookingType != SESSION_TYPE && bookingModel.tense != null && bookingModel.tense==0) {
            requireView().findViewById<TextView>(R.id.tvReschedule).visibility =View.GONE
        } else if (bookingModel.bookingType != SESSION_TYPE && bookingModel.canRequestReschedule!!) {
            requireView().findViewById<TextView>(R.id.tvReschedule).visibility =View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvReschedule).visibility =View.GONE
        }
        // These copies are what the schedule screen receives in reschedule mode: startTime goes in
        // as the combination unit, transactionId as the process id, and bookingDuration as the
        // slot interval.
        productDescription.listingId=bookingModel.listingId
        productDescription.datetimeCombinationUnit=bookingModel.startTime
        productDescription.transactionProcessId=bookingModel.transactionId
        productDescription.slotInterval=bookingModel.bookingDuration!!
        productDescription.currencySymbol=bookingModel.currencySymbol
        productDescription.customPrice=bookingModel.transactionPrice!!
        // An empty activity list hides the timeline title and card. The non-empty branch only
        // fills the adapter, so those views keep their layout visibility.
        if (bookingModel.rescheduleActivity!!.size == 0){
            requireView().findViewById<TextView>(R.id.tvActivityTL).visibility =View.GONE
            requireView().findViewById<CardView>(R.id.cvActvityTL).visibility =View.GONE
        }else{
            setTimelineData()
        }
        // Bottom bar by tense for non-session bookings. For past bookings it is shown only when a
        // chat channel exists, and the button then reads "view chat". For ongoing bookings it is
        // shown. For upcoming bookings it is hidden. SESSION_TYPE bookings leave the layout
        // default untouched.
        if (bookingModel.bookingType != SESSION_TYPE && bookingModel.tense != null && bookingModel.tense==0) {
            if (bookingModel.isChannelIdPresent) {
                requireView().findViewById<RelativeLayout>(R.id.bottomRL).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.chatButtonTV).text =getString(R.string.view_chat)
            }
        }else if(bookingModel.bookingType != SESSION_TYPE && bookingModel.tense != null && bookingModel.tense==1){
            requireView().findViewById<RelativeLayout>(R.id.bottomRL).visibility = View.VISIBLE
            // Room types 2 and 3 read join meeting, and any other value reads join call. Type 4
            // falls into that else branch here, while chatbuttonCall opens appointmentMeetLink for
            // it.
            if (bookingModel.appointmentRoomType==2){
                requireView().findViewById<TextView>(R.id.chatButtonTV).text =getString(R.string.join_meeting)
            }else if (bookingModel.appointmentRoomType==3){
                requireView().findViewById<TextView>(R.id.chatButtonTV).text =getString(R.string.join_meeting)
            }else{
                requireView().findViewById<TextView>(R.id.chatButtonTV).text =getString(R.string.join_call)
            }
        }else if (bookingModel.bookingType != SESSION_TYPE && bookingModel.tense != null && bookingModel.tense==2){
            requireView().findViewById<RelativeLayout>(R.id.bottomRL).visibility = View.GONE
        }
        // Shown only for a positive buffer. The text is the label, a space, the number, then the
        // mins string with no space before it; for example, 15 gives the label, " 15", then the
        // mins text. Zero leaves the layout default.
        if (bookingModel.bufferTime!!>0){
            requireView().findViewById<TextView>(R.id.bufferTimeTV).visibility =View.VISIBLE
            requireView().findViewById<TextView>(R.id.bufferTimeTV).text = getText(R.string.buffer_time).toString()+" "+bookingModel.bufferTime.toString()+ getString(R.string.mins)
        }
        // The Osigu button is only ever made visible here, never hidden, so its layout default
        // applies when the config flag is off.
        if (Dependencies.getConfig(getBaseActivity()!!).enabledOsigu){
            requireView().findViewById<TextView>(R.id.osiguBT).visibility =View.VISIBLE
        }

        if (bookingModel.isDemoBooking) {
            requireView().findViewById<TextView>(R.id.trialTV).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.trialTV).visibility = View.GONE
        }
    }

    private fun setTimelineData() {
        // Hands the whole rescheduleActivity list to the timeline adapter; it is called only after
        // the size check in setData.
        adapter.notifyData(bookingModel.rescheduleActivity!!)
    }

    override fun onClick(v: View?) {
        // Ids not listed here are ignored, and each action reads bookingModel as last loaded.
        when(v!!.id){
            R.id.tvReschedule->checkAcceptRequest()
            R.id.tvAccept->acceptRequest()
            R.id.tvDecline->rejectRequest()
            R.id.chatButtonTV->chatbuttonCall()
            R.id.osiguBT->getRedirectionLink()
        }
    }

    /**
     * Requests a redirect URL with the community id, the session token and the "booking_id"
     * argument as tx_id, then opens the returned url through goToZoom. It uses the argument, not
     * bookingModel, for the id.
     */
    private fun getRedirectionLink(){
        val param: CommonParams = CommonParams.Builder()
            .add("community_id", Keys.DeviceConst.COMMUNITY_ID)
            .add("session_token", Dependencies.getSessionToken(getBaseActivity()!!)).add("tx_id",requireArguments().getInt("booking_id")).build()
        RestClient.getApiInterface(requireActivity()).getOsiguLink(param.map, getHeaderValues())
            .enqueue(object : ResponseResolver<BaseModel?>(requireActivity(), true, true) {
                override fun success(t: BaseModel?) {
                    goToZoom(t!!.url)
                }
                override fun failure(error: APIError?) {
                    showToast(error!!.message)
                }
            })
    }

    /**
     * For a past booking it opens chat only when channelId is non-empty, parsing it to an Int. For
     * an ongoing booking it picks a link by room type: 2 Zoom, 3 Daily, 4 Meet, and anything else
     * a Hippo call with the channel id. For upcoming or null tense a tap does nothing.
     */
    private fun chatbuttonCall() {
        if (bookingModel.tense != null && bookingModel.tense==0) {
             if (bookingModel.channelId!=null && bookingModel.channelId!!.length!=0){
                Utils.onChatForPastBooking(
                    requireActivity(),
                    bookingModel.channelId!!.toInt()
                )
            }
        }else if (bookingModel.tense != null && bookingModel.tense==1) {
            if (bookingModel.appointmentRoomType==2){
                goToZoom(bookingModel.appointmentZoomLink)
            }else if (bookingModel.appointmentRoomType==3){
                goToZoom(bookingModel.appointmentDailyLink)
            }else if (bookingModel.appointmentRoomType==4){
                goToZoom(bookingModel.appointmentMeetLink)
            }else{
                HippoConfig.getInstance()
                    .connectCallWithUrl(activity, bookingModel.appointmentHippoLink, bookingModel.channelId)
            }
        }
    }

    /**
     * Declines the pending reschedule by sending the transaction id and rescheduleAppointmentId.
     * On success it sets RESULT_OK with an empty intent and goes back; on failure it shows a toast
     * and stays.
     */
    private fun rejectRequest() {
        val params = CommonParams.Builder()
            .add("transaction_id", bookingModel.transactionId!!)
            .add("reschedule_appointment_id", bookingModel.rescheduleAppointmentId)
            .build()
        RestClient.getApiInterface(requireActivity()).rejectRescheduleAppointment(params.map,getHeaderValues())
            .enqueue(object :
                ResponseResolver<BaseModel?>(requireActivity(), true, true) {
                override fun success(t: BaseModel?) {
                    val intent = Intent()
                    requireActivity().setResult(Activity.RESULT_OK, intent)
                    requireActivity().onBackPressed()
                }

                override fun failure(error: APIError?) {
                    showToast(error!!.message)
                }
            })

    }

    /**
     * Rescheduling is refused with a toast while acceptRequiredReschedule is true, so the pending
     * request must be accepted or declined first.
     */
    private fun checkAcceptRequest(){
        if (bookingModel.acceptRequiredReschedule!!){
            val msg = getString(R.string.please_respond_to_request_first)
            showToast(msg)
        }else{
            gotoScheduleBooking()
        }
    }

    /**
     * Same request and result handling as rejectRequest, but through the accept endpoint.
     */
    private fun acceptRequest() {
        val params = CommonParams.Builder()
            .add("transaction_id", bookingModel.transactionId!!)
            .add("reschedule_appointment_id", bookingModel.rescheduleAppointmentId)
            .build()
            RestClient.getApiInterface(requireActivity()).acceptRescheduleAppointment(params.map,getHeaderValues())
            .enqueue(object :
                ResponseResolver<BaseModel?>(requireActivity(), true, true) {
                override fun success(t: BaseModel?) {
                    val intent = Intent()
                    requireActivity().setResult(Activity.RESULT_OK, intent)
                    requireActivity().onBackPressed()
                }
                override fun failure(error: APIError?) {
                    showToast(error!!.message)
                }
            })
    }

    /**
     * Opens NextActivity in reschedule mode with productDescription under "listingData". SCHEDULE
     * is used both as the profileScreenOpen screen type and as the request code that
     * onActivityResult checks.
     */
    fun gotoScheduleBooking() {
        val data = Bundle()
        data.putSerializable("listingData", productDescription)
        data.putString("booking_type", "reschedule")
        data.putInt("profileScreenOpen", Keys.SCREEN_TYPES.SCHEDULE)
        Transition.transitForResult(
            requireActivity(),
            NextActivity::class.java,
            Keys.SCREEN_TYPES.SCHEDULE,
            data,
            false
        )
    }
    /**
     * Only a SCHEDULE result with RESULT_OK is passed up as RESULT_OK before going back. A
     * cancelled schedule or any other request code leaves this screen open and unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Keys.SCREEN_TYPES.SCHEDULE) {
            if (resultCode == Activity.RESULT_OK) {
                val intent = Intent()
                requireActivity().setResult(Activity.RESULT_OK, intent)
                requireActivity().onBackPressed()
            }
        }
    }


}

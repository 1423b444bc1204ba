/*
 * Binds a list of MybookingModel bookings into RecyclerView rows, showing date, time range,
 * images, price, buffer time and a status-dependent action button for each. onBindViewHolder first
 * fills the shared fields. It then picks labels and visibilities from the adapter-wide
 * screenStatus and each item's tense. Finally it splits on bookingType: session bookings get a
 * cluster of joinee images through setSessionImages and setUserImage, and other bookings get the
 * buyer's name and image. Taps are wired once per ViewHolder and routed by the same bookingType,
 * tense and appointmentRoomType fields, either to the BookingCallBack registered through
 * callBackRegister or to the Utils chat helpers.
 */
package com.valvovo.merchant.homeTab.booking

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valvovo.merchant.Module.AppConfig.mybooking.MybookingModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DateUtils
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies

/**
 * Holds the Activity, used for string lookups and as the context for the Utils chat helpers, and
 * the list reference that every bind and click reads by position. Both are public vars, so
 * replacing bookingList directly skips the notify that updateAdapter performs.
 */
class BookingItemAdapter(
    var activity: Activity,
    var bookingList: ArrayList<MybookingModel>
) : RecyclerView.Adapter<BookingItemAdapter.ViewHolder>() {
    /**
     * Listener for row taps; it stays null until callBackRegister is called. Several click paths
     * dereference it with !!, so a join, zoom or reschedule tap before registration throws a
     * NullPointerException.
     */
    var clickCalBack: BookingCallBack? = null
    /**
     * Filled from the app config each time a row view is inflated, and the !! there throws if the
     * config has no symbol. Price text in onBindViewHolder uses each item's own currencySymbol
     * instead.
     */
    var currencySymbol: String? = null

    /**
     * bookingType value that marks a session booking; binding and every click handler compare
     * against it to choose the session path or the one-to-one path.
     */
    var SESSION_TYPE: Int = 2
    /**
     * Adapter-wide display mode. The value "filter" shows the completedTV status badge; any other
     * value, including the default "booking", hides that badge and may show the reschedule tag
     * instead.
     */
    private var screenStatus: String = "booking"

    /**
     * Only stores the mode. Rows already on screen keep their old look until they are rebound, so
     * set it before the list is shown or follow it with a notify.
     */
    fun setScreenType(screenTyp: String) {
        screenStatus = screenTyp
    }

    /**
     * Inflates one row with attachToRoot false, since RecyclerView attaches the view itself. The
     * config read runs on every inflation, not once per adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        currencySymbol = Dependencies.getConfig(parent.context).currencySymbol!!
        val layout = LayoutInflater.from(parent.context)
            .inflate(R.layout.my_booking_list_view, parent, false)
        return ViewHolder(layout)
    }

    /**
     * Counts whatever list updateAdapter or a direct assignment last set.
     */
    override fun getItemCount(): Int {
        return bookingList.size
    }


    // tense: 2 = upcoming, 0 = completed, 1 = ongoing
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Start and end times are parsed with the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z', where Z is
        // a quoted literal, and reformatted through DateUtils. Both fields are forced with !!, so
        // a booking missing either time throws here. Row views are recycled, and a visibility set
        // for one booking persists into the next unless a later step resets it. That is why most
        // branches below set both the shown and the hidden case.
        holder.itemView.findViewById<TextView>(R.id.dateTV).text = DateUtils.getApiDateFromate(
            bookingList[position].startTime!!,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "dd MMM yyyy"
        )
        // Both times use hh:mm aa, a 12-hour clock with an AM/PM marker, and are joined as "start
        // - end" in timeTv.
        val startTime =
            DateUtils.getApiDateFromate(
                bookingList[position].startTime!!,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "hh:mm aa"
            )
        val endTime =
            DateUtils.getApiDateFromate(
                bookingList[position].endTime!!,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "hh:mm aa"
            )
        holder.itemView.findViewById<TextView>(R.id.timeTv).text = "$startTime - $endTime"

        // The listing image is loaded for every row. For session bookings, the block further down
        // loads sessionImage into the same ImageView, and that later Glide request replaces this
        // one. A null or empty URL falls back to default_image, so a recycled row does not keep
        // the previous booking's picture.
        if (bookingList[position].listingImage != null && bookingList[position].listingImage!!.isNotEmpty()) {
            Glide.with(holder.itemView.context)
                .load(bookingList[position].listingImage)
                .placeholder(R.drawable.default_image)
                .into(holder.itemView.findViewById(R.id.listingImage))
        } else {
            holder.itemView.findViewById<ImageView>(R.id.listingImage).setImageDrawable(
                ContextCompat.getDrawable(holder.itemView.context, R.drawable.default_image))
        }

        // Filter mode: the reschedule tag is always hidden, and completedTV shows a coloured
        // status badge whose text and tint follow tense.
        if (screenStatus == "filter") {
            holder.itemView.findViewById<TextView>(R.id.tvStatusTag).visibility = View.GONE
            // Upcoming rows get no chat or details action. startChatRL is removed from layout, and
            // the details link is INVISIBLE, so it keeps its space.
            if (bookingList[position].tense == 2) {
                holder.itemView.findViewById<TextView>(R.id.completedTV)
                    .text = holder.itemView.context.getString(R.string.upcoming)
                holder.itemView.findViewById<TextView>(R.id.completedTV)
                    .backgroundTintList =
                    holder.itemView.context.resources.getColorStateList(R.color.upcoming)
                holder.itemView.findViewById<RelativeLayout>(R.id.startChatRL).visibility =
                    View.GONE
                holder.itemView.findViewById<TextView>(R.id.viewDetailsOnGoingTV).visibility =
                    View.INVISIBLE

            } else if (bookingList[position].tense == 0) {
                // For a completed booking, the chat row appears only when a channel exists and the
                // room type is neither 2 nor 3. For example, room type 1 with a channel shows it,
                // while room type 3 with a channel hides it.
                if (bookingList[position].isChannelIdPresent) {
                    if (bookingList[position].appointmentRoomType == 2
                        || bookingList[position].appointmentRoomType == 3
                    ) {
                        holder.itemView.findViewById<RelativeLayout>(R.id.startChatRL).visibility =
                            View.GONE
                    } else {
                        holder.itemView.findViewById<RelativeLayout>(R.id.startChatRL).visibility =
                            View.VISIBLE
                    }
                } else {
                    holder.itemView.findViewById<RelativeLayout>(R.id.startChatRL).visibility =
                        View.GONE
                }

                holder.itemView.findViewById<TextView>(R.id.completedTV).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.viewDetailsOnGoingTV).visibility =
                    View.INVISIBLE
                holder.itemView.findViewById<TextView>(R.id.completedTV)
                    .text = holder.itemView.context.getString(R.string.completed)
                holder.itemView.findViewById<TextView>(R.id.completedTV)
                    .backgroundTintList =
                    holder.itemView.context.resources.getColorStateList(R.color.completed)
            } else if (bookingList[position].tense == 1) {
                // In filter mode, ongoing rows always show the action row; the details link
                // appears only for session bookings.
                holder.itemView.findViewById<TextView>(R.id.completedTV)
                    .text = holder.itemView.context.getString(R.string.ongoing)
                holder.itemView.findViewById<TextView>(R.id.completedTV)
                    .backgroundTintList =
                    holder.itemView.context.resources.getColorStateList(R.color.ongoing)
                holder.itemView.findViewById<RelativeLayout>(R.id.startChatRL).visibility =
                    View.VISIBLE
                if (bookingList[position].bookingType == SESSION_TYPE) {
                    holder.itemView.findViewById<TextView>(R.id.viewDetailsOnGoingTV).visibility =
                        View.VISIBLE
                } else {
                    holder.itemView.findViewById<TextView>(R.id.viewDetailsOnGoingTV).visibility =
                        View.INVISIBLE
                }
            }
        } else {
            // Booking mode: completedTV is hidden and tvStatusTag is reset to GONE first, so only
            // the upcoming branch below can reveal the tag.
            holder.itemView.findViewById<TextView>(R.id.completedTV).visibility =
                View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvStatusTag).visibility = View.GONE
            if (bookingList[position].tense == 2) {
                holder.itemView.findViewById<RelativeLayout>(R.id.startChatRL).visibility =
                    View.GONE
                holder.itemView.findViewById<TextView>(R.id.viewDetailsOnGoingTV).visibility =
                    View.INVISIBLE
                // A rescheduleAppointmentId of -1 means no tag. Any other value shows the tag:
                // acceptRequiredReschedule true gives the pending label with the ongoing tint, and
                // false gives the requested label and tint. The !! throws if that flag is null
                // while an id is set.
                if (bookingList[position].rescheduleAppointmentId.toInt() == -1) {
                    holder.itemView.findViewById<TextView>(R.id.tvStatusTag).visibility = View.GONE
                } else {
                    if (bookingList[position].acceptRequiredReschedule!!) {
                        holder.itemView.findViewById<TextView>(R.id.tvStatusTag).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.tvStatusTag)
                            .backgroundTintList =
                            holder.itemView.context.resources
                                .getColorStateList(R.color.ongoing)
                        holder.itemView.findViewById<TextView>(R.id.tvStatusTag).text =
                            activity.getString(R.string.pending)
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tvStatusTag).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.tvStatusTag)
                            .backgroundTintList =
                            holder.itemView.context.resources
                                .getColorStateList(R.color.requested)

                        holder.itemView.findViewById<TextView>(R.id.tvStatusTag).text =
                            activity.getString(R.string.requested)
                    }
                }
            } else if (bookingList[position].tense == 0) {
                // Completed rows use the same channel and room-type rule for the chat row as in
                // filter mode.
                holder.itemView.findViewById<TextView>(R.id.viewDetailsOnGoingTV).visibility =
                    View.INVISIBLE
                if (bookingList[position].isChannelIdPresent) {
                    if (bookingList[position].appointmentRoomType == 2
                        || bookingList[position].appointmentRoomType == 3
                    ) {
                        holder.itemView.findViewById<RelativeLayout>(R.id.startChatRL).visibility =
                            View.GONE
                    } else {
                        holder.itemView.findViewById<RelativeLayout>(R.id.startChatRL).visibility =
                            View.VISIBLE
                    }
                } else {
                    holder.itemView.findViewById<RelativeLayout>(R.id.startChatRL).visibility =
                        View.GONE
                }
            } else if (bookingList[position].tense == 1) {
                // Ongoing rows always show the action row; the details link appears only for
                // session bookings.
                holder.itemView.findViewById<RelativeLayout>(R.id.startChatRL).visibility =
                    View.VISIBLE
                if (bookingList[position].bookingType == SESSION_TYPE) {
                    holder.itemView.findViewById<TextView>(R.id.viewDetailsOnGoingTV).visibility =
                        View.VISIBLE
                } else {
                    holder.itemView.findViewById<TextView>(R.id.viewDetailsOnGoingTV).visibility =
                        View.INVISIBLE
                }
            }
        }

       // A positive bufferTime adds a line built from the buffer_time string, a space, the number,
       // then the mins string with no space between. For bufferTime 15 that gives the buffer
       // label, " 15", and the mins suffix directly after. Zero or a negative value hides the
       // line.
       if (bookingList[position].bufferTime > 0){
           holder.itemView.findViewById<TextView>(R.id.bufferTimeTV).visibility = View.VISIBLE
           holder.itemView.findViewById<TextView>(R.id.bufferTimeTV).text = holder.itemView.context.getString(R.string.buffer_time) +" "+ bookingList[position].bufferTime + holder.itemView.context.getString(R.string.mins)
       }else{
           holder.itemView.findViewById<TextView>(R.id.bufferTimeTV).visibility = View.GONE
       }

        // This split runs after the status block, so its visibility settings win. For session
        // bookings, startChatRL is forced VISIBLE further down, even where tense 2 or 0 hid it
        // above.
        if (bookingList[position].bookingType == SESSION_TYPE) {
            holder.itemView.findViewById<TextView>(R.id.userNameTV).text =
                bookingList[position].sessionName

            // The session action label is start_session while ongoing and view_details otherwise.
            // This matches the click handler, which calls joinSession for tense 1 and
            // SessionDetail for every other tense.
            if (bookingList[position].tense == 1) {
                holder.itemView.findViewById<TextView>(R.id.startChatTV)
                    .text = holder.itemView.context.getString(R.string.start_session)
            } else {
                holder.itemView.findViewById<TextView>(R.id.startChatTV)
                    .text = holder.itemView.context.getString(R.string.view_details)
            }
            // A demo booking shows free whatever its price. Otherwise transactionPrice is forced
            // with !!, so a null price on a non-demo booking throws. A positive price shows
            // symbol, amount and the customer suffix: symbol "$" and price 20 give "$20" followed
            // by the suffix. A price of 0 or less shows free.
            if (bookingList[position].isDemoBooking) {
                holder.itemView.findViewById<TextView>(R.id.priceTV).text =
                    this.activity.getString(R.string.free)
            } else if (bookingList[position].transactionPrice!! > 0) {
                holder.itemView.findViewById<TextView>(R.id.priceTV).text =
                    bookingList[position].currencySymbol + bookingList[position].transactionPrice + this.activity.getString(
                        R.string.customer
                    )
            } else {
                holder.itemView.findViewById<TextView>(R.id.priceTV).text =
                    this.activity.getString(R.string.free)
            }
            if (bookingList[position].sessionImage != null && bookingList[position].sessionImage!!.isNotEmpty()) {
                Glide.with(holder.itemView.context)
                    .load(bookingList[position].sessionImage)
                    .placeholder(R.drawable.default_image)
                    .into(holder.itemView.findViewById(R.id.listingImage))
            } else {
                holder.itemView.findViewById<ImageView>(R.id.listingImage).setImageDrawable(
                    ContextCompat.getDrawable(holder.itemView.context, R.drawable.default_image))
            }
            holder.itemView.findViewById<TextView>(R.id.listingNameTV)
                .setText(bookingList[position].listingTitle)
            holder.itemView.findViewById<RelativeLayout>(R.id.startChatRL).visibility = View.VISIBLE
            // Session rows swap the single buyer image for the joinee image cluster. firstJoinees
            // is forced with !!, and its size picks the layout in setSessionImages.
            holder.itemView.findViewById<ImageView>(R.id.userImage).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.sessionImageLayout).visibility =
                View.VISIBLE
            var firstJoinees: List<String> = bookingList[position].firstJoinees!!
            setSessionImages(holder, firstJoinees.size, firstJoinees)
        } else {
            holder.itemView.findViewById<TextView>(R.id.userNameTV).text =
                bookingList[position].buyerName
            holder.itemView.findViewById<TextView>(R.id.listingNameTV)
                .setText(bookingList[position].listingTitle)
            // Because && binds tighter than ||, this reads as (tense 1 and room type 2) or room
            // type 3. So room type 3 gets join_meeting for any tense, and room type 2 only while
            // ongoing. Otherwise completed rows get view_chat and every other row gets start_chat.
            if (bookingList[position].tense == 1 && bookingList[position].appointmentRoomType == 2
                || bookingList[position].appointmentRoomType == 3
            ) {
                holder.itemView.findViewById<TextView>(R.id.startChatTV)
                    .setText(holder.itemView.context.getString(R.string.join_meeting))
            } else if (bookingList[position].tense == 0) {
                holder.itemView.findViewById<TextView>(R.id.startChatTV)
                    .setText(holder.itemView.context.getString(R.string.view_chat))
            } else {
                holder.itemView.findViewById<TextView>(R.id.startChatTV)
                    .setText(holder.itemView.context.getString(R.string.start_chat))
            }

            holder.itemView.findViewById<ImageView>(R.id.userImage).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.sessionImageLayout).visibility =
                View.GONE

            // Same price rule as for sessions but without the customer suffix: symbol "$" and
            // price 20 give "$20".
            if (bookingList[position].isDemoBooking) {
                holder.itemView.findViewById<TextView>(R.id.priceTV).text =
                    this.activity.getString(R.string.free)
            } else if (bookingList[position].transactionPrice!! > 0) {
                holder.itemView.findViewById<TextView>(R.id.priceTV).text =
                    bookingList[position].currencySymbol + bookingList[position].transactionPrice
            } else {
                holder.itemView.findViewById<TextView>(R.id.priceTV).text =
                    this.activity.getString(R.string.free)
            }
            // The buyer image falls back to default_image when null or empty, which clears any
            // image left from a recycled row.
            if (bookingList[position].buyerImage != null && bookingList[position].buyerImage!!.isNotEmpty()) {
                Glide.with(holder.itemView.context)
                    .load(bookingList[position].buyerImage)
                    .placeholder(R.drawable.default_image)
                    .into(holder.itemView.findViewById(R.id.userImage))
            } else {
                holder.itemView.findViewById<ImageView>(R.id.userImage).setImageDrawable(
                    ContextCompat.getDrawable(holder.itemView.context, R.drawable.default_image))
            }
        }
    }

    /**
     * Stores the passed list reference itself, then redraws every row; passing null throws through
     * the !!. Later edits to that list appear on screen only after another notify.
     */
    fun updateAdapter(booking: ArrayList<MybookingModel>?) {
        bookingList = booking!!
        this.notifyDataSetChanged()
    }

    /**
     * Lays out joinee images by count and resizes each ImageView through getlayoutParams. One
     * image is 60 by 60, and two images are each 30 wide and 60 tall. Three images are two at 30
     * by 30 plus one at 30 by 60, and four are all 30 by 30. For any other count, including 0, no
     * branch runs, and image1 to image4 keep the sizes, visibility and images an earlier bind
     * left.
     */
    private fun setSessionImages(holder: ViewHolder, size: Int, firstJoinees: List<String>) {

        when (size) {
            1 -> {
                holder.itemView.findViewById<ImageView>(R.id.image1).visibility = View.VISIBLE
                val layoutParams1: ViewGroup.LayoutParams = getlayoutParams(
                    holder.itemView.findViewById(R.id.image1),
                    R.dimen._60dp,
                    R.dimen._60dp
                )
                holder.itemView.findViewById<ImageView>(R.id.image1).layoutParams = layoutParams1
                holder.itemView.findViewById<ImageView>(R.id.image2).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.image3).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.image4).visibility = View.GONE

                // An empty URL here gets ic_profile_placeholder directly rather than
                // setUserImage's user drawable, and this path leaves padding and scale type
                // unchanged.
                if (firstJoinees[0].isEmpty()) {
                    val imageView = holder.itemView.findViewById<ImageView>(R.id.image1)
                    imageView.setImageDrawable(
                        ContextCompat.getDrawable(imageView.context, R.drawable.ic_profile_placeholder)
                    )
                }else{
                    setUserImage(firstJoinees[0], holder.itemView.findViewById(R.id.image1))
                }
            }
            2 -> {
                holder.itemView.findViewById<ImageView>(R.id.image1).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.image2).visibility = View.VISIBLE
                val layoutParams1: ViewGroup.LayoutParams = getlayoutParams(
                    holder.itemView.findViewById(R.id.image1),
                    R.dimen._30dp,
                    R.dimen._60dp
                )
                val layoutParams2: ViewGroup.LayoutParams = getlayoutParams(
                    holder.itemView.findViewById(R.id.image2),
                    R.dimen._30dp,
                    R.dimen._60dp
                )
                holder.itemView.findViewById<ImageView>(R.id.image1).layoutParams = layoutParams1
                holder.itemView.findViewById<ImageView>(R.id.image2).layoutParams = layoutParams2
                setUserImage(firstJoinees[0], holder.itemView.findViewById(R.id.image1))
                setUserImage(firstJoinees[1], holder.itemView.findViewById(R.id.image2))
                // This second request on image2 replaces the one setUserImage just started, since
                // Glide keeps one request per target view. The image is then shown without
                // centerCrop, while the padding and FIT_XY scale type set by setUserImage remain.
                if (firstJoinees[1].isNotEmpty())
                    Glide.with(holder.itemView.context).load(firstJoinees[1])
                        .placeholder(R.drawable.default_image)
                        .into(holder.itemView.findViewById(R.id.image2))
                holder.itemView.findViewById<ImageView>(R.id.image3).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.image4).visibility = View.GONE
            }
            3 -> {
                holder.itemView.findViewById<ImageView>(R.id.image1).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.image2).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.image3).visibility = View.VISIBLE
                val layoutParams1: ViewGroup.LayoutParams = getlayoutParams(
                    holder.itemView.findViewById(R.id.image1),
                    R.dimen._30dp,
                    R.dimen._30dp
                )
                holder.itemView.findViewById<ImageView>(R.id.image1).layoutParams = layoutParams1
                val layoutParams2: ViewGroup.LayoutParams = getlayoutParams(
                    holder.itemView.findViewById(R.id.image2),
                    R.dimen._30dp,
                    R.dimen._30dp
                )
                val layoutParams3: ViewGroup.LayoutParams = getlayoutParams(
                    holder.itemView.findViewById(R.id.image3),
                    R.dimen._30dp,
                    R.dimen._60dp
                )
                setUserImage(firstJoinees[0], holder.itemView.findViewById(R.id.image1))
                setUserImage(firstJoinees[1], holder.itemView.findViewById(R.id.image2))
                setUserImage(firstJoinees[2], holder.itemView.findViewById(R.id.image3))
                // As in the two-joinee case, image3 is reloaded without centerCrop, replacing the
                // request setUserImage started.
                if (firstJoinees[2].isNotEmpty())
                    Glide.with(holder.itemView.context).load(firstJoinees[2])
                        .placeholder(R.drawable.default_image)
                        .into(holder.itemView.findViewById(R.id.image3))
                // Sizes for image2 and image3 are assigned after their loads start, unlike image1,
                // whose size is assigned before its load.
                holder.itemView.findViewById<ImageView>(R.id.image2).layoutParams = layoutParams2
                holder.itemView.findViewById<ImageView>(R.id.image3).layoutParams = layoutParams3
                holder.itemView.findViewById<ImageView>(R.id.image4).visibility = View.GONE
            }
            // The four-joinee branch sets image1..image4 back to VISIBLE, since an earlier bind of
            // a smaller group may have hidden some of them.
            4 -> {
                holder.itemView.findViewById<ImageView>(R.id.image1).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.image2).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.image3).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.image4).visibility = View.VISIBLE
                val layoutParams1: ViewGroup.LayoutParams = getlayoutParams(
                    holder.itemView.findViewById(R.id.image1),
                    R.dimen._30dp,
                    R.dimen._30dp
                )
                val layoutParams2: ViewGroup.LayoutParams = getlayoutParams(
                    holder.itemView.findViewById(R.id.image2),
                    R.dimen._30dp,
                    R.dimen._30dp
                )
                val layoutParams3: ViewGroup.LayoutParams = getlayoutParams(
                    holder.itemView.findViewById(R.id.image3),
                    R.dimen._30dp,
                    R.dimen._30dp
                )
                val layoutParams4: ViewGroup.LayoutParams = getlayoutParams(
                    holder.itemView.findViewById(R.id.image4),
                    R.dimen._30dp,
                    R.dimen._30dp
                )
                holder.itemView.findViewById<ImageView>(R.id.image1).layoutParams = layoutParams1
                holder.itemView.findViewById<ImageView>(R.id.image2).layoutParams = layoutParams2
                holder.itemView.findViewById<ImageView>(R.id.image3).layoutParams = layoutParams3
                holder.itemView.findViewById<ImageView>(R.id.image4).layoutParams = layoutParams4
                // All four joinees go through setUserImage, so each one gets a centerCropped photo
                // or the padded user drawable.
                setUserImage(firstJoinees[0], holder.itemView.findViewById(R.id.image1))
                setUserImage(firstJoinees[1], holder.itemView.findViewById(R.id.image2))
                setUserImage(firstJoinees[2], holder.itemView.findViewById(R.id.image3))
                setUserImage(firstJoinees[3], holder.itemView.findViewById(R.id.image4))
            }
        }
    }

    /**
     * Set through callBackRegister. The ViewHolder calls reschedule from a row tap on non-session
     * bookings and zoomBooking for ongoing room type 2 or 3 bookings. It calls joinSession for
     * ongoing sessions, and SessionDetail for other session taps and for the ongoing details link.
     */
    interface BookingCallBack {
        fun reschedule(booking: MybookingModel)
        fun zoomBooking(booking: MybookingModel)
        fun joinSession(bookiingData: MybookingModel)
        fun SessionDetail(bookiingData: MybookingModel)
    }

    /**
     * A real URL clears the padding and loads the image centerCropped. An empty URL shows the user
     * drawable inset by 20 on each side; setPadding takes raw pixels, not dp. Both branches set
     * padding, so a recycled view does not keep the other case's inset, but only the URL branch
     * sets the scale type.
     */
    private fun setUserImage(firstJoineesImage: String, imageView: ImageView) {
        if (firstJoineesImage.isNotEmpty()) {
            imageView.setPadding(0, 0, 0, 0)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            Glide.with(imageView.context)
                .load(firstJoineesImage)
                .centerCrop()
                .placeholder(R.drawable.default_image)
                .into(imageView)
        } else {
            imageView.setPadding(20, 20, 20, 20)
            imageView.setImageDrawable(
                ContextCompat.getDrawable(imageView.context, R.drawable.user )
            )
        }
    }

    /**
     * Mutates and returns the view's own LayoutParams object, with both sizes read from resources
     * as pixel dimensions. Callers assign the result back to layoutParams, because changing the
     * fields alone does not request a new layout. The view must already have layout params, which
     * inflated children do.
     */
    private fun getlayoutParams(
        imageView: ImageView,
        dimensWidth: Int,
        dimensHight: Int
    ): ViewGroup.LayoutParams {
        val layoutParams: ViewGroup.LayoutParams =
            imageView.layoutParams
        layoutParams.width = imageView.context.resources.getDimensionPixelSize(dimensWidth)
        layoutParams.height = imageView.context.resources.getDimensionPixelSize(dimensHight)
        return layoutParams
    }

    /**
     * Call this before rows with join, zoom or reschedule taps can be tapped, since those paths
     * use clickCalBack with !!.
     */
    fun callBackRegister(callBack: BookingCallBack) {
        clickCalBack = callBack
    }

    /**
     * The class is inner, so click handlers read the adapter's current bookingList, activity and
     * clickCalBack. Listeners are attached once per holder in init and reused each time the holder
     * is rebound to another booking.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.startChatTV).setOnClickListener {
                // adapterPosition is read at click time, not captured at bind time, so the
                // callback gets the row's current item after inserts or removals. It is
                // NO_POSITION (-1) if the row is being removed, and such taps are ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // Ongoing session bookings call joinSession, forcing clickCalBack with !!. Session
                // bookings of any other tense call SessionDetail, but only if a callback is
                // registered.
                if (bookingList[adapterPosition].bookingType == SESSION_TYPE) {
                    if (bookingList[adapterPosition].tense == 1) {
                        clickCalBack!!.joinSession(bookingList[adapterPosition])
                    } else if (clickCalBack != null) {
                        clickCalBack!!.SessionDetail(bookingList[adapterPosition])
                    }
                } else {
                    // For an ongoing one-to-one booking, room types other than 2 and 3 open a chat
                    // through Utils. It passes the other person's id, the buyer name and a key of
                    // listingId and transactionId joined by an underscore, so listing 12 and
                    // transaction 345 give "12_345". Room types 2 and 3 go to zoomBooking.
                    // otherPersonId and buyerName are forced with !!.
                    if (bookingList[adapterPosition].tense == 1) {
                        if (bookingList[adapterPosition].appointmentRoomType != 2
                            && bookingList[adapterPosition].appointmentRoomType != 3
                        ) {
                            Utils.onChatForOnGoingBooking(
                                activity,
                                bookingList[adapterPosition].otherPersonId!!,
                                bookingList[adapterPosition].buyerName!!,
                                "${bookingList[adapterPosition].listingId}_${bookingList[adapterPosition].transactionId}"
                            )

                        } else {
                            clickCalBack!!.zoomBooking(bookingList[adapterPosition])
                        }
                    } else if (bookingList[adapterPosition].tense == 0) {
                        // Completed bookings open the past chat only when channelId is non-empty.
                        // It is parsed with toInt, which throws NumberFormatException if it is not
                        // a decimal integer. Upcoming one-to-one taps do nothing in this handler.
                        if (bookingList[adapterPosition].channelId != null && bookingList[adapterPosition].channelId!!.isNotEmpty()) {
                            Utils.onChatForPastBooking(
                                activity,
                                bookingList[adapterPosition].channelId!!.toInt()
                            )
                        }
                    }
                }
            }

            itemView.findViewById<TextView>(R.id.viewDetailsOnGoingTV).setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // The details link acts only for ongoing bookings and only when a callback is
                // registered, even though binding shows it just for ongoing sessions.
                if (bookingList[adapterPosition].tense == 1 && clickCalBack != null) {

                    clickCalBack!!.SessionDetail(bookingList[adapterPosition])
                }
            }
            itemView.findViewById<RelativeLayout>(R.id.rlBooking).setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // Tapping the row body offers reschedule only for non-session bookings; the !!
                // throws if no callback is registered.
                if (bookingList[adapterPosition].bookingType != SESSION_TYPE) {
                    clickCalBack!!.reschedule(bookingList[adapterPosition])
                }
            }
        }
    }
}

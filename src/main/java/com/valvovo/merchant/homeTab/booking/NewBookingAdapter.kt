/*
 * Binds a list of booking records into session cards, each showing a title, a formatted time
 * range, a price or free label, a status badge, optional buffer time, an image and a trial marker.
 * onCreateViewHolder inflates each card and stores the parent context in mContext, which
 * onBindViewHolder then uses for strings and image loading, so binding relies on a holder having
 * been created first. Card taps go through ViewHolder to callback, which must be set with
 * setClickCallBack before any tap.
 */
package com.valvovo.merchant.homeTab.booking

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valvovo.merchant.Module.AppConfig.mybooking.MybookingModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DateUtils

class NewBookingAdapter(
    var activity: Activity,
    var bookingList: ArrayList<MybookingModel>
) : RecyclerView.Adapter<NewBookingAdapter.ViewHolder>() {

    /**
     * Receives the adapter position of a tapped card.
     */
    var callback: OnItemClickListener? = null
    lateinit var mContext: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.listing_session_view, parent, false)
        mContext = parent.context
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {

        return bookingList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val bookingItem = bookingList[position]
        holder.itemView.apply {

            findViewById<TextView>(R.id.sessionNameTV).text = bookingItem.listingTitle
            // The start time is shown as day, month, year and clock time, and the end time as
            // clock time only, joined by a hyphen. Both times must be non-null here.
            findViewById<TextView>(R.id.dateTimeTV).text =  DateUtils.getApiDateFromate(bookingItem.startTime!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM yyyy, hh:mm aa") + "-" +DateUtils.getFormattedDateUTC(bookingItem.endTime!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm aa")

            // A price above zero shows the currency symbol, a space and the amount. Zero or a
            // negative price shows the free label.
            if (bookingItem.transactionPrice!! > 0)
                findViewById<TextView>(R.id.priceTv).text  = (bookingItem.currencySymbol + " " + bookingItem.transactionPrice)
            else
                findViewById<TextView>(R.id.priceTv).text  = mContext.getString(R.string.free)

            findViewById<TextView>(R.id.tvPending).visibility = View.VISIBLE
            // Status label by booking tense: 2 upcoming, 1 ongoing, otherwise past
            when (bookingItem.tense) {

                2 -> {

                    findViewById<TextView>(R.id.tvPending).text = mContext.getString(R.string.upcoming)
                    findViewById<TextView>(R.id.tvPending).backgroundTintList = holder.itemView.context.resources.getColorStateList(R.color.upcoming)
                }

                1 -> {

                    findViewById<TextView>(R.id.tvPending).text = mContext.getString(R.string.ongoing)
                    findViewById<TextView>(R.id.tvPending).backgroundTintList = holder.itemView.context.resources.getColorStateList(R.color.ongoing)
                }

                else -> {

                    findViewById<TextView>(R.id.tvPending).text = mContext.getString(R.string.past)
                    findViewById<TextView>(R.id.tvPending).backgroundTintList = holder.itemView.context.resources.getColorStateList(R.color.completed)
                }
            }


            // A recycled holder may still carry GONE from an earlier item, so visibility is reset
            // first. A bufferTime of 15 shows the label, then "15", a space and the mins string.
            findViewById<TextView>(R.id.tvBufferTime).visibility = View.VISIBLE
            if (bookingItem.bufferTime == 0)
                findViewById<TextView>(R.id.tvBufferTime).visibility = View.GONE
            else
                findViewById<TextView>(R.id.tvBufferTime).text = "${mContext.getString(R.string.buffer_time)}${bookingItem.bufferTime} ${findViewById<TextView>(R.id.mintsTV).context.getString(R.string.mins)}"

            // The placeholder image is shown until the listing image loads.
            Glide.with(mContext)
                .load(bookingItem.listingImage)
                .placeholder(R.drawable.default_image)
                .into(findViewById<ImageView>(R.id.ivCoursePicture))

            // Both branches set visibility, so a recycled card never keeps a trial badge from an
            // earlier item.
            if (bookingList[position].isDemoBooking) {
                findViewById<TextView>(R.id.trialTV).visibility = View.VISIBLE
            }
            else{
                findViewById<TextView>(R.id.trialTV).visibility = View.GONE
            }
        }
    }

    fun setClickCallBack(itemClickCallBack: OnItemClickListener) {
        this.callback = itemClickCallBack
    }

    /**
     * The click listener is attached once per holder. adapterPosition is read at tap time, so it
     * matches the item currently bound.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<RelativeLayout>(R.id.rlSessionCard).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(view: View?) {
                    callback!!.onViewDetail(adapterPosition)
                }
            })
        }
    }

    /**
     * Implemented by the screen that opens booking details for a tapped position.
     */
    interface OnItemClickListener {
        fun onViewDetail(position: Int)

    }
}

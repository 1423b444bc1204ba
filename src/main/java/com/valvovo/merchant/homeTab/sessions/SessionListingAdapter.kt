/*
 * Shows each ListingSession as one row of listing_session_view, with its name, start and end time,
 * duration, enroll-before minutes, price, buffer time, cover image and a status badge chosen by
 * tense. The edit, delete and card taps in each row go to one stored callback, along with the
 * row's current position. notifyData swaps in a new list and redraws every row. Binding uses the
 * context saved when a row is created.
 */
package com.valvovo.merchant.homeTab.sessions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valvovo.merchant.Module.AppConfig.ListingSession
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DateUtils
import kotlinx.android.synthetic.main.listing_session_view.view.*

class SessionListingAdapter(var session: ArrayList<ListingSession>?) : RecyclerView.Adapter<SessionListingAdapter.ViewHolder>() {
    // Click listeners in ViewHolder use this with !!, so it must be set before any row can be
    // tapped.
    private var callback: OnItemClickListener? = null
    // Set in onCreateViewHolder from the parent and read in onBindViewHolder, so rows are bound
    // only after one has been created.
    lateinit var mContext: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.listing_session_view, parent, false))
    }

    override fun getItemCount(): Int {
        // A null list makes this throw, so session must be non-null once the adapter is attached.
        return session?.size!!
    }

    // Keeps the given list reference and refreshes every row without computing what changed.
    fun notifyData(collection: ArrayList<ListingSession>) {
        this.session = collection
        notifyDataSetChanged()
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This local shadows the session list property for the rest of the method.
        val session = session!![position]
        holder.itemView.sessionNameTV.text = session.name
        // The start is shown with day, month, year and time, the end with time only, joined by a
        // hyphen, and both times must be non-null.
        val time = DateUtils.getApiDateFromate(
            session.startTime!!,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "dd MMM yyyy, hh:mm aa"
        ) +
                "-" +
                DateUtils.getFormattedDateUTC(
                    session.endTime!!,
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    "hh:mm aa"
                )
        // For slotInterval 30 the unit follows straight after the number, as "30" plus the mins
        // string with no space.
        holder.itemView.tvSessionDuration.text = mContext.getString(R.string.duration) + ": " + "${session.slotInterval}${mContext.getString(R.string.mins)}"
        holder.itemView.dateTimeTV.text = time
        holder.itemView.mintsTV.text = "${session.enrollBefore} ${holder.itemView.mintsTV.context.getString(R.string.mins)}"
        if (session.isFree){
            holder.itemView.priceTv.text = mContext.getString(R.string.free)
        }
        else{
            holder.itemView.priceTv.text = session.currencySymbol + " " + session.priceInDecimals
        }
        // Zero hides the buffer label, and any other value fills it with the buffer_time text, the
        // minutes and the unit.
        if (session.bufferTime == 0){
            holder.itemView.tvBufferTime.visibility = View.GONE
        }else{
            holder.itemView.tvBufferTime.text = mContext.getString(R.string.buffer_time) + "${session.bufferTime} ${holder.itemView.mintsTV.context.getString(R.string.mins)}"
        }
        // default_image is shown until the cover picture loads.
        Glide.with(mContext).load(session.coverPictureUrl).placeholder(R.drawable.default_image).into(holder.itemView.ivCoursePicture)



        // Tense 2 is shown as upcoming, 0 as past and 1 as ongoing.
        when (session.tense) {
            2 -> {
                holder.itemView.statusTV.text =
                    holder.itemView.context.getString(R.string.upcoming)
                holder.itemView.statusTV.backgroundTintList =
                    holder.itemView.context.resources.getColorStateList(R.color.upcoming)
            }
            0 -> {
                holder.itemView.statusTV.text =
                    holder.itemView.context.getString(R.string.past)
                holder.itemView.statusTV.backgroundTintList =
                    holder.itemView.context.resources.getColorStateList(R.color.completed)
            }
            else -> {
                // Any tense other than 0, 1 or 2 leaves statusTV as it was inflated.
                if(session.tense == 1){
                    holder.itemView.statusTV.text =
                        holder.itemView.context.getString(R.string.ongoing)
                    holder.itemView.statusTV.backgroundTintList =
                        holder.itemView.context.resources.getColorStateList(R.color.ongoing)
                }
            }
        }
    }


    // Edit and delete get the item and its position; view detail gets only the position.
    interface OnItemClickListener {
        fun onEditClick(sessionData: ListingSession, position: Int)
        fun onDeleteClick(sessionData: ListingSession, position: Int)
        fun onViewDetail(position: Int)
    }
    // setCallback accepts null, while setClickCallBack below sets the same field but requires a
    // listener.
    fun setCallback(callback: OnItemClickListener?) {
        this.callback = callback
    }
    fun getCallback(): SessionListingAdapter.OnItemClickListener? {
        return callback
    }

    fun setClickCallBack(callback: OnItemClickListener) {
        this.callback = callback
    }

    // Each row gets its own view type, so a holder is only reused for the same position.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    // Declared inner so its listeners can read the adapter's current session list and callback.
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.editSession.setOnClickListener {
                // adapterPosition is read at tap time, so the item comes from the list as it is
                // then, not as it was at bind time.
                callback!!.onEditClick(session!!.get(adapterPosition), adapterPosition)
            }
            itemView.deleteIV.setOnClickListener {
                callback!!.onDeleteClick(session!!.get(adapterPosition), adapterPosition)
            }
            itemView.rlSessionCard.setOnClickListener {
                callback!!.onViewDetail(adapterPosition)
            }

        }
    }

}

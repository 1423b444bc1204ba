/*
 * Turns a list of notification records into cards showing a title, description, formatted time, a
 * read or unread background and an icon chosen by notification type. onCreateViewHolder inflates
 * the row and stores the parent context in mContext, which onBindViewHolder later passes to Glide,
 * so binding depends on a holder having been created first. Each holder sets up a card click once.
 * That click calls the registered listener, then marks the record read and rebinds only that row.
 * The adapter holds notificationData directly and changes it from the click handler.
 */
package com.valvovo.merchant.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valvovo.merchant.Module.AppConfig.NotificationData
import com.valvovo.merchant.Module.AppConfig.product.Comment
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DateUtils

import java.util.ArrayList

/**
 * Both the item count and every bind read this list directly, so any change to it only appears on
 * screen after a notify call.
 */
class NotificationAdapter(var notificationData: ArrayList<NotificationData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This is assigned in onCreateViewHolder. Reading it before any holder exists throws, because
     * the property is lateinit.
     */
    lateinit var mContext : Context
    /**
     * This stays null until setOnItemClickListener is called. While it is null, taps do nothing,
     * and that includes not marking the item read.
     */
    private var onItemClickListener: OnItemClickListener? = null

    override 
    fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        mContext = parent.context
        val view: View =
            LayoutInflater.from(parent.context).inflate(
                R.layout.notification_list_view,
                parent,
                false
            )

        // Every row gets the same holder type, because the viewType argument is never used.
        return imagePlaceHolderView(
            view
        )
    }

    override 
    fun getItemCount(): Int {
        return notificationData.size
    }

    override 
    fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {

        holder.itemView.findViewById<TextView>(R.id.tvTitle).text = notificationData[position].title
        holder.itemView.findViewById<TextView>(R.id.tvDescription).text = notificationData[position].description
        // createdAt is force-unwrapped, so a null timestamp throws here. The first pattern parses
        // an ISO-style timestamp with milliseconds and a literal Z, and the second renders day,
        // short month, year and 12-hour time with an AM/PM marker.
        holder.itemView.findViewById<TextView>(R.id.tvTime).text = DateUtils.getApiDateFromate(notificationData[position].createdAt!!,"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","dd MMM, yyyy, hh:mm aa")

        // Both branches set a color because holders are recycled. Without the else, a reused card
        // would keep the previous row's background.
        if(notificationData[position].isRead){
            holder.itemView.findViewById<CardView>(R.id.notificationCard).setCardBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.white))

        }else{
            holder.itemView.findViewById<CardView>(R.id.notificationCard).setCardBackgroundColor(
                ContextCompat.getColor(holder.itemView.context, R.color.light_grey)
            )

        }
        // Types 1, 2, 3, 6, 9 and 10 show the circle-cropped generic icon, 4 and 5 show the
        // uncropped subscription icon, 8 shows the course icon and 16 the packages icon. Any other
        // value, for example 11, falls through to the cropped upcoming icon.
        when(notificationData[position].notificationType){
            1 -> {
                Glide.with(mContext)
                    .load(R.drawable.icon_notification).circleCrop()
                    .into(holder.itemView.findViewById<ImageView>(R.id.ivImage))
            }
            2 -> {
                Glide.with(mContext)
                    .load(R.drawable.icon_notification).circleCrop()
                    .into(holder.itemView.findViewById<ImageView>(R.id.ivImage))
            }
            3 -> {
                Glide.with(mContext)
                    .load(R.drawable.icon_notification).circleCrop()
                    .into(holder.itemView.findViewById<ImageView>(R.id.ivImage))
            }
            4 -> {
                Glide.with(mContext)
                    .load(R.drawable.ic_notif_subscription)
                    .into(holder.itemView.findViewById<ImageView>(R.id.ivImage))
            }
            5 -> {
                Glide.with(mContext)
                    .load(R.drawable.ic_notif_subscription)
                    .into(holder.itemView.findViewById<ImageView>(R.id.ivImage))
            }
            6 -> {
                Glide.with(mContext)
                    .load(R.drawable.icon_notification).circleCrop()
                    .into(holder.itemView.findViewById<ImageView>(R.id.ivImage))
            }
            7 -> {
                // The title is force-unwrapped, and the match is a case-sensitive substring test,
                // so a title containing "rejected" in lowercase gets the generic icon.
                if(notificationData[position].title!!.contains("Rejected")){
                    Glide.with(mContext)
                        .load(R.drawable.ic_noti_request_cancel).circleCrop()
                        .into(holder.itemView.findViewById<ImageView>(R.id.ivImage))
                }else{
                    Glide.with(mContext)
                        .load(R.drawable.icon_notification).circleCrop()
                        .into(holder.itemView.findViewById<ImageView>(R.id.ivImage))
                }
            }
            16 -> {
                Glide.with(mContext)
                    .load(R.drawable.ic_noti_packages)
                    .into(holder.itemView.findViewById<ImageView>(R.id.ivImage))
            }
            8 -> {
                Glide.with(mContext)
                    .load(R.drawable.ic_noti_course)
                    .into(holder.itemView.findViewById<ImageView>(R.id.ivImage))
            }
            9 -> {
                Glide.with(mContext)
                    .load(R.drawable.icon_notification).circleCrop()
                    .into(holder.itemView.findViewById<ImageView>(R.id.ivImage))
            }
            10 -> {
                Glide.with(mContext)
                    .load(R.drawable.icon_notification).circleCrop()
                    .into(holder.itemView.findViewById<ImageView>(R.id.ivImage))
            }
            else -> {
                Glide.with(mContext)
                    .load(R.drawable.ic_noti_upcoming).circleCrop()
                    .into(holder.itemView.findViewById<ImageView>(R.id.ivImage))
            }

        }




    }

    /**
     * The comment argument is ignored. This only forces a full rebind of the current
     * notificationData.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateAdapter(comment:
       ArrayList<Comment>?
    ) {
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * The click handler is attached once per holder at creation rather than on every bind. The
     * position is read from adapterPosition at the moment of the click, so it reflects the row the
     * holder currently shows.
     */
    inner class imagePlaceHolderView constructor( itemView: View): RecyclerView.ViewHolder(itemView) {

        init {
                itemView.findViewById<CardView>(R.id.notificationCard).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (onItemClickListener != null) {
                        onItemClickListener!!.onItemClick(
                            itemView.findViewById(R.id.notificationCard),
                         adapterPosition
                        )

                        // This runs after the listener call, so the listener still sees the
                        // record's earlier read state. notifyItemChanged then rebinds just this
                        // row, which switches its background to white.
                        notificationData[adapterPosition].isRead = true
                        notifyItemChanged(adapterPosition)

                    }
                }
            })


        }
    }

    /**
     * The listener receives the tapped card view and the adapter position of the row.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}

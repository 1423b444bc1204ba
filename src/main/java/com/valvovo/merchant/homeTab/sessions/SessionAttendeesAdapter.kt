/*
 * Binds a list of session attendees to rows showing each attendee's display name and picture.
 * Pictures load through Glide with a default image as placeholder, and attendees without an image
 * URL show the default image directly. notifyData swaps in a new list and redraws all rows.
 */
package com.valvovo.merchant.homeTab.sessions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valvovo.merchant.Module.AppConfig.ListingSession
import com.valvovo.merchant.R

class SessionAttendeesAdapter(var attenessList: List<ListingSession.Attendee>)
    : RecyclerView.Adapter<SessionAttendeesAdapter.ViewHolder>() {
    var callback: SessionAttendeesAdapter.OnItemClickListener? = null
    lateinit var mContext : Context

    interface OnItemClickListener {
        /**
         * The edit and delete hooks receive a ListingSession, not an Attendee.
         */
        fun onEditClick(sessionData: ListingSession, position: Int)
        fun onDeleteClick(sessionData: ListingSession, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.session_attendess, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder( itemView: View ) : RecyclerView.ViewHolder(itemView) {


    }
    /**
     * Returning the position gives every row its own view type, so RecyclerView reuses a holder
     * only for the same position.
     */
    override fun getItemViewType(position :Int): Int {
        return position
    }
    override fun getItemCount(): Int {
        return attenessList.size
    }
    /**
     * Replaces the list reference and redraws every row; an empty list leaves no rows.
     */
    fun notifyData(myList:ArrayList<ListingSession.Attendee>){
        this.attenessList =myList
        notifyDataSetChanged()

    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = attenessList[position]
        // displayedName must be non-null, or binding throws.
        holder.itemView.findViewById<TextView>(R.id.nameTV).text=bean.displayedName!!
        // Null and empty URLs both fall back to the default image; setting it explicitly also
        // clears any picture left over in a recycled holder.
        if(bean.imageUrl!=null&&bean.imageUrl!!.isNotEmpty()){
            Glide.with(holder.itemView.context).load(bean.imageUrl)
                .placeholder(R.drawable.default_image)
                .into(holder.itemView.findViewById<ImageView>(R.id.userImage))
        }
        else{
            holder.itemView.findViewById<ImageView>(R.id.userImage).setImageDrawable(ContextCompat.getDrawable(holder.itemView.context,R.drawable.default_image))

        }


    }


    fun setClickCallBack(callback: SessionAttendeesAdapter.OnItemClickListener) {
        this.callback = callback
    }



}

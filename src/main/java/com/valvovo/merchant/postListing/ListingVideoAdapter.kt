/*
 * Shows the thumbnails of ListingImage entries in a RecyclerView, loading each entry's
 * videoThumbnailUrl with Glide over a default placeholder. Tapping a row's card stores that
 * position in selectedPosition and then passes the card view and the position to the listener set
 * through setOnItemClickListener. notifyData swaps in a new list and redraws every row.
 */
package com.valvovo.merchant.postListing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvovo.merchant.Module.AppConfig.product.ListingImage
import com.valvovo.merchant.R

class ListingVideoAdapter() : RecyclerView.Adapter<ListingVideoAdapter.ViewHolder>() {
    var videoList: ArrayList<ListingImage> = ArrayList()
    /**
     * This is -1 until a card is tapped, and after that it holds the last tapped adapter position;
     * binding does not read it.
     */
    var selectedPosition = -1

    constructor(slotList: ArrayList<ListingImage>): this() {
        this.videoList = slotList
        this.selectedPosition = selectedPosition
    }

    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Each position is its own view type, so a holder is reused only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.listing_video_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return videoList.size
    }

    /**
     * Because of the !!, a null argument throws NullPointerException instead of clearing the list.
     */
    fun notifyData(newList: ArrayList<ListingImage>?){
        this.videoList = newList!!
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder:  ViewHolder, position: Int) {
      Glide.with(holder.itemView.context).load(videoList.get(position).videoThumbnailUrl)
          .apply(RequestOptions().placeholder(R.drawable.default_image))
          .into(holder.itemView.findViewById<ImageView>(R.id.videoThumeIV))

    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<CardView>(R.id.videoCard).setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    selectedPosition = adapterPosition
                    // onItemClick returns Unit, so the Elvis branch runs only when no listener is
                    // set, and then the tap throws NullPointerException; setOnItemClickListener
                    // must therefore be called before any card can be tapped.
                    onItemClickListener?.onItemClick(itemView.findViewById<CardView>(R.id.videoCard)!!,adapterPosition) ?: throw NullPointerException()
                }
            })
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }
}

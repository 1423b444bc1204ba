/*
 * Shows a list of image URLs in a RecyclerView, loading each one into the row's image view with
 * Glide and using a default drawable for empty strings. The single isVideo flag applies to every
 * row: when it is true, each row shows the video and edit-video icons, and otherwise it hides
 * them. Each row's cancel, edit-video and open-video icons report the tapped adapter position to
 * the one listener stored through setClickCallBack. notifyData swaps in a new list and redraws
 * every row.
 */
package com.valvovo.merchant.postListing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valvovo.merchant.R

class ListingImageAdapter(var imageList: ArrayList<String>, var isVideo : Boolean) : RecyclerView.Adapter<ListingImageAdapter.ViewHolder>() {
    /**
     * This stays null until setClickCallBack is called, and the row handlers use a safe call, so
     * taps do nothing while it is null.
     */
    var callback : OnItemClickListener? = null
    var width: Int = 0
    /**
     * This is set from the parent's context whenever a holder is created; binding relies on it,
     * which works because RecyclerView creates a holder before binding it.
     */
    lateinit var mContext: Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val view = LayoutInflater.from(mContext).inflate(R.layout.listing_image_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return imageList.size
    }

    /**
     * The caller's list object itself becomes the backing list, and every row is rebound.
     */
    fun notifyData(collection: ArrayList<String>) {

        this.imageList = collection
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Both branches set the image, so a reused row never keeps the picture from its previous
        // item.
        if (imageList[position].isNotEmpty()) {
                Glide.with(mContext).load(imageList[position])
                    .placeholder(R.drawable.default_image)
                    .into(holder.itemView.findViewById<ImageView>(R.id.imagePick))
        }else{
            val imageView = holder.itemView.findViewById<ImageView>(R.id.imagePick)
            imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.default_image))
        }
        // Both branches set the visibility of the two icons, so a reused row never keeps icons
        // from the other state.
        if(isVideo){
            holder.itemView.findViewById<ImageView>(R.id.videoIV).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.editVideo).visibility = View.VISIBLE
        }else{
            holder.itemView.findViewById<ImageView>(R.id.videoIV).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.editVideo).visibility = View.GONE

        }
    }

    fun setClickCallBack(callback: OnItemClickListener) {
        this.callback = callback
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView reuses a holder
     * only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * The listeners are attached once per holder and read adapterPosition at tap time, so they
     * report the row's current position rather than the one it was bound at.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<ImageView>(R.id.cancelIV).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    callback?.ondeleteClick(adapterPosition)
                }
            })
            itemView.findViewById<ImageView>(R.id.editVideo).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    callback?.onEditVideoClick(adapterPosition)
                }
            })
            itemView.findViewById<ImageView>(R.id.videoIV).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    callback?.onOpenVideoClick(adapterPosition)
                }
            })
        }
    }

    interface OnItemClickListener {

        fun ondeleteClick(position: Int)
        fun onEditVideoClick(position: Int)
        fun onOpenVideoClick(position: Int)
    }
}

/*
 * Shows the images and videos picked for a post as RecyclerView tiles and reports taps back
 * through an OnItemClickListener. An item of type 0 loads its url as a still image, with the play
 * and edit icons hidden. Any other type loads its videoThumbnail and shows those icons. The owner
 * replaces the whole list with notifyData and registers the listener with setClickCallBack. Each
 * tile's cancel, edit and play taps forward the holder's current adapter position.
 */
package com.valvovo.merchant.homeTab.posts

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valvovo.merchant.Module.AppConfig.PostImageVideoData
import com.valvovo.merchant.R

import kotlinx.android.synthetic.main.image_selection_view.view.*

import java.util.ArrayList

class ImageSelectedAdapter(
    var imageList: ArrayList<PostImageVideoData>
) :
    RecyclerView.Adapter<ImageSelectedAdapter.ViewHolder>() {
    var width = 0
    lateinit var mContext: Context
    var callback: OnItemClickListener? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        mContext = parent.context
        val view: View? =
            LayoutInflater.from(parent.context).inflate(R.layout.image_selection_view, parent, false)
        return ViewHolder(view!!)
    }

    override fun getItemCount(): Int {
        return imageList.size
    }


    fun notifyData(collection: ArrayList<PostImageVideoData>) {
        imageList = collection
        notifyDataSetChanged()
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {


        if (imageList[position].type == 0) {
            holder.itemView.videoIV.visibility = View.GONE
            holder.itemView.editVideo.visibility = View.GONE

            Glide.with(mContext)
                .load(imageList[position].url)
                .placeholder(R.drawable.default_image)
                .into(holder.itemView.imagePick)

        } else {
            holder.itemView.videoIV.visibility = View.VISIBLE
            holder.itemView.editVideo.visibility = View.VISIBLE

            Glide.with(mContext)
                .load(imageList[position].videoThumbnail)
                .placeholder(R.drawable.default_image)
                .into(holder.itemView.imagePick)
        }


    }

    fun setClickCallBack(callback: OnItemClickListener) {
        this.callback = callback

    }

    /**
     * Listeners are attached once per holder and read callback and adapterPosition at tap time. A
     * listener registered later, or a row that has moved, therefore still gets current values, and
     * a null callback makes taps do nothing.
     */
    inner class ViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {


        init {

            itemView.cancelIV.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    callback?.ondeleteClick(adapterPosition)

                }

            })
            itemView.editVideo.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    callback?.onEditClick(adapterPosition)

                }

            })
            itemView.videoIV.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    callback?.onOpenVideoClick(adapterPosition)

                }

            })


        }

    }

    interface OnItemClickListener {
        fun ondeleteClick(position: Int)
        fun onEditClick(position: Int)
        fun onOpenVideoClick(position: Int)

    }


    /**
     * Returning the position gives every index its own view type, so a recycled holder is only
     * reused at the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}

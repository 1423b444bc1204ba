/*
 * Shows posting images in a RecyclerView: items flagged isFirstImage become an add-image tile, and
 * every other item becomes an image row. getItemViewType picks the type from that flag,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder wires the clicks. Add taps
 * go to onImageAddedListener. Deletes pass through a confirm dialog before the shortened list is
 * handed to onImageDeletedListener. The adapter keeps the caller's ArrayList object itself, so a
 * removal here changes that same list.
 */
package com.valvovo.merchant.adapter

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.valvovo.merchant.Module.AppConfig.ImageListItem
import com.valvovo.merchant.R
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.dialog.AlertDialogSingleButton
import com.valvovo.merchant.listeners.OnImageDeletedListener
import com.talreRix.listeners.OnImageAddedListener

class PostingImageAdapter(private var onImageDeletedListener: OnImageDeletedListener,var mContext: Context, var arrayList: ArrayList<ImageListItem>, var onImageAddedListener: OnImageAddedListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // View types: the "add image" placeholder and a regular posted image
    var placeHolderView =1
    var imageRowView=2
    override fun onCreateViewHolder(parent : ViewGroup, viewtype: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val row =parent.context
       if(viewtype==placeHolderView)
       {
           val itemView = LayoutInflater.from(parent.getContext())
               .inflate(
                   R.layout.item_post_listing_image_placeholder,
                   parent, false
               )
           viewHolder =
               imagePlaceHolderView(itemView)
       }
       else{
           val view = LayoutInflater.from(row)
               .inflate(
                   R.layout.item_image_posting,
                   parent, false
               )
           viewHolder =
               imageHolderView(view)
       }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    /**
     * Swaps the backing list and calls notifyDataSetChanged, so every visible row is rebound and
     * no per-item change animation runs.
     */
    fun updateAdapter(arrayList: ArrayList<ImageListItem>) {
        this.arrayList = arrayList
        notifyDataSetChanged()
    }


    /**
     * The type depends only on each item's flag, not on position; if only item 0 of three is
     * flagged, positions 0, 1 and 2 give types 1, 2 and 2.
     */
    override fun getItemViewType(position: Int): Int {
        return if (arrayList[position].isFirstImage)
            placeHolderView
        else
            imageRowView
    }
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Placeholder tiles have no image binding; tapping anywhere on the item starts the add
        // flow.
        if(viewHolder?.itemViewType==placeHolderView){
            viewHolder?.itemView?.setOnClickListener {
                onImageAddedListener.onImageAdded()
            }
        }
        else
        {

            val options =
                RequestOptions() .fitCenter()
                    .placeholder(R.drawable.ic_add_task_image)
            // An empty imageUrl means nothing has been uploaded for this row yet, so the row shows
            // the add-task drawable instead of a photo.
            if (arrayList.get(position).imageUrl.equals("")) {

                // The primary colour is loaded as a bitmap only as a trigger; the overridden
                // setResource below never sets that bitmap and instead makes imgSnapshot visible
                // and starts a second load of the add-task drawable into it.
                val requestBuilder = Glide.with(mContext)
                    .asBitmap()
                    .apply(options)
                    .load(R.color.colorPrimary)
                requestBuilder
                    .into(object :
                        BitmapImageViewTarget(viewHolder?.itemView?.findViewById(R.id.imgSnapshot)) {
                        override fun setResource(resource: Bitmap?) {
                            viewHolder?.itemView?.findViewById<ImageView>(R.id.imgSnapshot)?.visibility =View.VISIBLE
                            Glide.with(mContext).load(R.drawable.ic_add_task_image).into(viewHolder?.itemView?.findViewById(R.id.imgSnapshot))

                        }


                    })
                viewHolder?.itemView?.findViewById<ImageView>(R.id.imgSnapshot)?.setOnClickListener {
                    onImageAddedListener.onImageAdded()

                }


            } else {
                // Both visibility changes run right after into returns, so the progress overlay is
                // hidden once the request is started rather than when the image arrives.
                viewHolder?.itemView?.findViewById<RelativeLayout>(R.id.rlProgress)!!.visibility = View.VISIBLE
                Glide.with(mContext)
                    .load(arrayList.get(position).imageUrl)


                    .apply(RequestOptions.centerInsideTransform())
                    .into(viewHolder?.itemView?.findViewById<ImageView>(R.id.imgSnapshot)!!)
                viewHolder?.itemView?.findViewById<LinearLayout>(R.id.llDeleteImage)!!.visibility = View.VISIBLE
                viewHolder?.itemView?.findViewById<RelativeLayout>(R.id.rlProgress)!!.visibility = View.GONE

            }
            // A view keeps only one click listener, so this handler is set only for rows that
            // have an image URL and the add-image listener above stays on empty-URL rows.
            if (!arrayList.get(position).imageUrl.equals(""))
            viewHolder?.itemView?.findViewById<ImageView>(R.id.imgSnapshot)?.setOnClickListener {
                // Builds one string from every item's imageUrl, including empty ones, with a comma
                // after each; urls "a", "", "b" give "a,,b,".
                if (arrayList?.isNotEmpty()!!) {
                    var imageUrl = StringBuilder()

                    for (i in 0..arrayList.size - 1) {
                        imageUrl.append(arrayList.get(i).imageUrl).append(",")
                    }
                    Dependencies.savePostedListOfImages(mContext, imageUrl.toString())
                    val bundle = Bundle()

                    bundle.putBoolean("is_from_post_listing", true)

                }

            }
            // This delete handler is attached in both branches, whether or not the row has an
            // image URL.
            viewHolder?.itemView?.findViewById<LinearLayout>(R.id.llDeleteImage)
                ?.setOnClickListener(
                    View.OnClickListener {
                        // The dialog's callback ignores its own list argument. It removes the item
                        // at the position captured when this row was bound and passes the same
                        // arrayList object outward. Nothing here calls a notify method, so the
                        // list on screen changes only if the outer listener refreshes it, for
                        // example through updateAdapter.
                        AlertDialogSingleButton.doubleShow(
                            mContext,
                            mContext.getString(R.string.are_you_sure_you_want_to_delte_the_image),
                            false,
                            object :
                                OnImageDeletedListener {

                                override fun onImageDeleted(listOfImages: kotlin.collections.ArrayList<ImageListItem>) {
                                    arrayList.removeAt(position)
                                    onImageDeletedListener.onImageDeleted(arrayList)
                                }

                            })


                    }
                )

        }




    }

    /**
     * Both holders carry no fields of their own; onBindViewHolder looks up child views with
     * findViewById on every bind.
     */
    inner class imageHolderView(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class imagePlaceHolderView(itemView: View) : RecyclerView.ViewHolder(itemView)
}

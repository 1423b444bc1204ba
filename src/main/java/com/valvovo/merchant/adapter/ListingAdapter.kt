/*
 * Shows a list of ProductDescription items as rows of my_listing_view, each with its title,
 * specialization, first image, featured badge, rating, starting price and a status label, and
 * sends row taps back to the owning MyListingFragment. onCreateViewHolder loads the deep-linking
 * config into deeplinkingData, and onBindViewHolder reads it to decide whether the share icon
 * shows, so binding depends on at least one holder having been created first. Each ViewHolder sets
 * its click listeners once in init and finds its item when the tap happens, through
 * adapterPosition into listingArray. notifyDataChange swaps the list and redraws every row, and
 * the edit action opens CreateListingActivity for a result.
 */
package com.valvovo.merchant.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valvovo.merchant.Module.AppConfig.DeepLinkingConifg
import com.valvovo.merchant.Module.AppConfig.product.ProductDescription
import com.valvovo.merchant.R
import com.valvovo.merchant.appdata.Codes
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.postListing.CreateListingActivity
import com.valvovo.merchant.profile.MyListingFragment

/**
 * listingArray is typed nullable, but every read uses !!, so it must hold a list before the
 * RecyclerView first asks for the item count.
 */
class ListingAdapter(private var mContext: Context,
                     private var listingArray: ArrayList<ProductDescription>?,
                     private var frgmentManager: MyListingFragment
) :

    RecyclerView.Adapter<ListingAdapter.ViewHolder>() {
    /**
     * Null until the first onCreateViewHolder call; onBindViewHolder dereferences it with !!, so
     * it relies on RecyclerView creating a holder before binding it.
     */
    var deeplinkingData:DeepLinkingConifg? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Fetched again on every holder creation, so later binds use whatever the config held at
        // the most recent creation; a null config or deepLinkingData throws here.
        deeplinkingData = Dependencies.getConfig(mContext!!)!!.deepLinkingData!!
        return ViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.my_listing_view, parent, false)
        )
    }

    /**
     * Declared inner so the listeners can reach the adapter's listingArray and frgmentManager;
     * because listingArray is read at click time, existing holders see a list swapped in by
     * notifyDataChange.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.findViewById<AppCompatImageView>(R.id.shareIV).setOnClickListener {

                // adapterPosition is read when the click happens, not when the holder is built, so
                // each listener targets the item the holder currently shows. While the list is
                // changing it can be NO_POSITION (-1), and such taps are ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                frgmentManager.shareListing(listingArray!![adapterPosition])
            }

            itemView.findViewById<RelativeLayout>(R.id.viewDetailsRL).setOnClickListener {
                // Passes the index rather than the ProductDescription, so the item it refers to
                // depends on the list order at the moment of the tap.
                frgmentManager.gotoDetail(adapterPosition)
            }

            itemView.findViewById<RelativeLayout>(R.id.editListing).setOnClickListener {
                // The item found at tap time is serialized into a Bundle by goToEdit and opened
                // for editing.
                goToEdit(listingArray!![this@ViewHolder.adapterPosition])
            }

            itemView.findViewById<RelativeLayout>(R.id.deleteListing).setOnClickListener {
                // The title must be non-null here, yet openDeleteDialog ignores it and forwards
                // only the listingId and position to frgmentManager.deleteListing.
                openDeleteDialog(listingArray!![this@ViewHolder.adapterPosition].title!!, adapterPosition)
            }
        }
    }
    /**
     * Stores the caller's list by reference, so later binds and clicks read that same object;
     * notifyDataSetChanged rebinds every visible row because no per-item difference is computed.
     */
    fun notifyDataChange(newlist:ArrayList<ProductDescription>){
        listingArray = newlist
        this@ListingAdapter.notifyDataSetChanged()

    }

    override fun getItemCount(): Int {
        return listingArray!!.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows are recycled, so each view this method touches is set in both branches of its
        // condition; leaving a branch out would show state from the item the row held before.
        holder.itemView.findViewById<TextView>(R.id.titleTv).text = listingArray!![position].title
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvShortDescription).text =
            listingArray!![position].specialization

        // Only the first image's URL is loaded, with default_image shown while Glide loads; a null
        // or empty image list sets default_image directly.
        if (listingArray!![position].listingImages != null && !listingArray!![position].listingImages!!.isEmpty()) {
            Glide.with(mContext!!).load(listingArray!![position].listingImages?.get(0)?.getImageUrl)
                .placeholder(R.drawable.default_image).into(holder.itemView.findViewById<ImageView>(R.id.listingImage))
        } else
            holder.itemView.findViewById<ImageView>(R.id.listingImage)
                .setImageResource(R.drawable.default_image)

        // A null isFeatured is treated as not featured. Only a value of exactly 1 shows the
        // badge.
        if (listingArray!![position].isFeatured != null && listingArray!![position].isFeatured == 1)
            holder.itemView.findViewById<ImageView>(R.id.feautredTV).visibility = View.VISIBLE
        else
            holder.itemView.findViewById<ImageView>(R.id.feautredTV).visibility = View.GONE

        // An average of exactly 0f hides the rating; otherwise, for example, an average of 4.5
        // with reviewCount 12 shows "4.5 (12)".
        if (listingArray!![position].listAvgRating == 0f)
            holder.itemView.findViewById<AppCompatTextView>(R.id.ratingTV).visibility = View.GONE
        else {
            holder.itemView.findViewById<AppCompatTextView>(R.id.ratingTV).visibility = View.VISIBLE
            holder.itemView.findViewById<AppCompatTextView>(R.id.ratingTV).text =
                listingArray!![position].listAvgRating!!.toString() + " (" +
                        listingArray!![position].reviewCount + ")"
        }

        // priceEnabled must be non-null. When customSlotPricingEnabled is true,
        // customPriceInDecimals is shown instead of priceInDecimals; the symbol and amount are
        // joined with no space, so "$" and 20.00 give the staring_at text followed by " $20.00".
        if (listingArray!![position].priceEnabled!!) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvPriceStart).visibility =
                View.VISIBLE
            if (listingArray!![position].customSlotPricingEnabled) {
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvPriceStart).text =
                    mContext.getString(R.string.staring_at) +
                    " " + listingArray!![position].currencySymbol +
                    listingArray!![position].customPriceInDecimals
            } else {
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvPriceStart).text =
                    mContext.getString(R.string.staring_at) +
                    " " + listingArray!![position].currencySymbol +
                    listingArray!![position].priceInDecimals
            }
        } else {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvPriceStart).visibility =
                View.GONE

        }

        // A closed listing always shows deactivated on dark_grey, whatever its approval state. An
        // open listing hides the label when approved and shows a red or yellow label when rejected
        // or pending; any other state changes neither view in this block.
        if (listingArray!![position].open!!) {
            // equals on a nullable String returns false for null rather than throwing, so a
            // missing approval state matches none of the branches.
            if (listingArray!![position].adminApprovalState.equals("approved")) {
                holder.itemView.findViewById<TextView>(R.id.statusTV).visibility = View.GONE
                // Any shareIV visibility set in this block is replaced by the deep-linking check
                // below, which runs last.
                holder.itemView.findViewById<AppCompatImageView>(R.id.shareIV).visibility =
                    View.VISIBLE
            } else if (listingArray!![position].adminApprovalState.equals("approval_rejected")) {
                holder.itemView.findViewById<TextView>(R.id.statusTV).visibility = View.VISIBLE
                holder.itemView.findViewById<AppCompatImageView>(R.id.shareIV).visibility =
                    View.GONE
                holder.itemView.findViewById<TextView>(R.id.statusTV)
                    .text = mContext!!.getString(R.string.reject_listing)
                holder.itemView.findViewById<TextView>(R.id.statusTV)
                    .setBackgroundColor(ContextCompat.getColor(mContext!!, R.color.red))
                holder.itemView.findViewById<TextView>(R.id.statusTV)
                    .setTextColor(ContextCompat.getColor(mContext!!, R.color.white))
            } else if (listingArray!![position].adminApprovalState.equals("approval_pending")) {
                holder.itemView.findViewById<TextView>(R.id.statusTV).visibility = View.VISIBLE
                holder.itemView.findViewById<AppCompatImageView>(R.id.shareIV).visibility =
                    View.GONE
                holder.itemView.findViewById<TextView>(R.id.statusTV)
                    .text = mContext!!.getString(R.string.under_review)
                holder.itemView.findViewById<TextView>(R.id.statusTV)
                    .setBackgroundColor(ContextCompat.getColor(mContext!!, R.color.yellow))
                holder.itemView.findViewById<TextView>(R.id.statusTV)
                    .setTextColor(ContextCompat.getColor(mContext!!, R.color.black))
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.statusTV).visibility = View.VISIBLE
            holder.itemView.findViewById<AppCompatImageView>(R.id.shareIV).visibility =
                View.GONE
            holder.itemView.findViewById<TextView>(R.id.statusTV)
                .text = mContext!!.getString(R.string.deactivated)
            holder.itemView.findViewById<TextView>(R.id.statusTV)
                .setBackgroundColor(ContextCompat.getColor(mContext!!, R.color.dark_grey))
            holder.itemView.findViewById<TextView>(R.id.statusTV)
                .setTextColor(ContextCompat.getColor(mContext!!, R.color.white))
        }
        // Sharing is only offered for approved listings when deep linking is enabled
        if(deeplinkingData!!.isEnabled) {
            if (listingArray!![position].adminApprovalState.equals("approved")) {
                holder.itemView.findViewById<AppCompatImageView>(R.id.shareIV).visibility =
                    View.VISIBLE

            } else {
                holder.itemView.findViewById<AppCompatImageView>(R.id.shareIV).visibility =
                    View.GONE
            }
        }else{
            holder.itemView.findViewById<AppCompatImageView>(R.id.shareIV).visibility =
                View.GONE
        }


    }

    internal fun openDeleteDialog(title:String,position:Int){
        // Looks the item up again by position, so position must be a valid index into the current
        // listingArray when this is called.
        frgmentManager.deleteListing(listingArray?.get(position)!!.listingId,position)
    }
    /**
     * Carries the whole item under product_detail as a Serializable, along with is_edit_listing
     * set to true, so the opened screen receives both the data and the edit flag.
     */
    internal fun goToEdit(productDescription: ProductDescription){
        val bundle = Bundle()
        bundle.putString("chekntent","0")
        bundle.putSerializable("product_detail",productDescription)
        bundle.putBoolean("is_edit_listing",true)

        // mContext must be an Activity, or this cast throws. Request code EDIT_LISTING identifies this edit
        // flow when the result comes back.
        com.valvovo.merchant.Utility.Transition.Transition.transitForResult(mContext as Activity,CreateListingActivity::class.java,Codes.Request.EDIT_LISTING,bundle,false)
    }



}

/*
 * Shows a list of product reviews in a RecyclerView, each row with the poster's round avatar,
 * name, relative age, star rating and text. Every row uses one holder type, and onBindViewHolder
 * looks up each view by id on every bind. Edit and delete icons appear only for a logged-in user.
 * The edit icon also needs the "detailsComments" mode and a commenter id matching productAuthorId.
 * Both clicks go to the OnCommentDeletedListener, and deletion waits for a confirmation dialog.
 * updateAdapter swaps the backing list and redraws every row.
 */
package com.valvovo.merchant.adapter

import android.content.Context
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvovo.merchant.Module.AppConfig.ImageListItem
import com.valvovo.merchant.Module.AppConfig.product.Comment
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.dialog.AlertDialogSingleButton
import com.valvovo.merchant.listeners.OnCommentDeletedListener
import com.valvovo.merchant.listeners.OnImageDeletedListener

import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * allComment is nullable but is dereferenced with !! everywhere, so it must hold a list before the
 * RecyclerView counts or binds rows; status picks the mode that gates the edit icon.
 */
class ReviewAdapter(private var mContext: Context, private var allComment: ArrayList<Comment>?, var listingId: Int?,var productAuthorId: String?,var param: OnCommentDeletedListener,var status : String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /* A ViewHolder that does nothing */
    inner class imagePlaceHolderView(itemView: View?) : RecyclerView.ViewHolder(itemView!!)


    /* Inflates the review item layout. */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_custom_field_review, parent, false)

        return imagePlaceHolderView(view)

    }

    override fun getItemCount(): Int {
        // Throws if allComment is null, so updateAdapter must not be given null while the adapter
        // is attached.
        return allComment!!.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        // That image path gets the local placeholder drawable instead of a network load; a missing
        // person makes the comparison false and goes to the else branch.
        if (allComment!![position].person?.imageUrl.equals("/images/original/missing.png")) {
            Glide.with(mContext).load(R.drawable.ic_profile_placeholder).circleCrop()
                .placeholder(R.drawable.ic_profile_placeholder).apply(RequestOptions.circleCropTransform())
                .into(viewHolder.itemView.findViewById<AppCompatImageView>(R.id.ivReviewPoster))
        }else{
            Glide.with(mContext).load(allComment!![position].person?.imageUrl).circleCrop()
                .placeholder(R.drawable.ic_profile_placeholder).apply(RequestOptions.circleCropTransform())
                .into(viewHolder.itemView.findViewById<AppCompatImageView>(R.id.ivReviewPoster))
        }

        //set profile name
        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tvReviewPosterName).text = allComment!![position].person?.displayedName

        // Shows an empty string when the timestamp is missing or does not parse.
        viewHolder.itemView.findViewById<TextView>(R.id.tvDays).text = getDaysAgo(allComment!![position].updatedAt)
        // Renders through Float, so a count of 4 shows as "4.0".
        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.ratingTV).text = allComment!![position].starCount.toFloat().toString()

        if (Dependencies.isUserLogin(mContext))
        {
            if(status.equals("detailsComments")) {
                if (allComment!![position].person?.id.equals(productAuthorId)) {
                    viewHolder.itemView.findViewById<ImageView>(R.id.editCommentIV).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<ImageView>(R.id.editCommentIV).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Hands over the comment and the position captured when this row was
                            // bound.
                            param.onCommentEdit(allComment!![position]!!, position)
                        }
                    })
                } else {
                    // Hidden explicitly because recycled holders may still show the icon from an
                    // earlier author row.
                    viewHolder.itemView.findViewById<ImageView>(R.id.editCommentIV).visibility = View.GONE
                }
            }
            else{
                viewHolder.itemView.findViewById<ImageView>(R.id.editCommentIV).visibility = View.GONE
            }
            viewHolder.itemView.findViewById<ImageView>(R.id.ivDeleteReview).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<ImageView>(R.id.ivDeleteReview).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // The delete callback runs only once the dialog confirms; the image list the
                    // dialog passes back is ignored.
                    AlertDialogSingleButton.doubleShow(mContext,mContext.getString(R.string.are_you_sure_you_want_to_delte_the_comment),false,object : OnImageDeletedListener{
                        override fun onImageDeleted(listOfImages: ArrayList<ImageListItem>?) {
                            param.onCommentDeleted(allComment!![position]!!, position)
                        }
                    })
                }
            })
        } else{
            // Guests never see delete, and hiding it here clears the state left on a recycled row.
            viewHolder.itemView.findViewById<ImageView>(R.id.ivDeleteReview).visibility = View.GONE
        }


        viewHolder.itemView.findViewById<TextView>(R.id.tvReviewDetails).text = allComment!![position].content

    }

    /**
     * Keeps the given list by reference, and notifyDataSetChanged rebinds all rows because no
     * finer change is known.
     */
    fun updateAdapter(comment: ArrayList<Comment>?)
    {
        this.allComment = comment
        notifyDataSetChanged()
    }

    /**
     * Parses a UTC timestamp with milliseconds and a literal Z, then formats it against now with
     * one-second resolution, e.g. a time three hours back gives "3 hours ago"; any exception
     * yields "".
     */
    private fun getDaysAgo(date : String?) :String
    {
        try {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            // The pattern quotes Z as text, so without this the time would be read in the device's
            // zone.
            format.timeZone = TimeZone.getTimeZone("UTC")
            val timeInMilliseconds = format.parse(date).time
            if (!Utils.isEmpty(date)) {
                Log.e("timeInMilliseconds=", "" + timeInMilliseconds)
                return DateUtils.getRelativeTimeSpanString(
                    timeInMilliseconds,
                    System.currentTimeMillis(),
                    DateUtils.SECOND_IN_MILLIS
                ).toString()
            }
        }catch (e : Exception)
        {
            e.printStackTrace()
        }
        return ""
    }

}

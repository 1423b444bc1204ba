/*
 * Binds a list of post comments into RecyclerView rows and offers an edit/delete popup for each
 * row. Each bind loads the commenter's round avatar, relative time and text. It compares the
 * commenter's id with the signed-in customer's id to show either "you" plus the author label or
 * the commenter's display name. Tapping a row's dots opens a popup whose actions call back into
 * the owning PostDetailFragment with that comment's content and id.
 */
package com.valvovo.merchant.homeTab.posts

import android.annotation.SuppressLint
import android.content.Context
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valvovo.merchant.Module.AppConfig.product.Comment
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies

import kotlinx.android.synthetic.main.adapter_comment.view.*

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.TimeZone

class CommentAdapter(
    private val activity: FragmentActivity,
    private var commentList: ArrayList<Comment>,
    private val fragment: PostDetailFragment
) :
    RecyclerView.Adapter<CommentAdapter.ViewHolder>() {


    /**
     * Holds only the most recent popup; each dots tap builds a new one and overwrites this
     * reference.
     */
    private var popUp: PopupWindow? = null
    private var mView: View? = null
    private var userData: CustomerModel? = null
    private lateinit var context: Context
    /**
     * Set from the tapped row just before showEditDelete reads it, so it carries nothing over
     * between rows.
     */
    private var isAuthor: Boolean = false


    /**
     * Swaps the list reference rather than copying it, and redraws every row because no per-item
     * diff is computed.
     */
    fun notifyData(newList: ArrayList<Comment>) {
        commentList = newList
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // Captured here because onBindViewHolder reads context for the author label. RecyclerView
        // creates a holder before binding it, so the lateinit field is set in time.
        context = parent.context
        val view: View? =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_comment, parent, false)

        return ViewHolder(view!!)
    }

    override fun getItemCount(): Int {
        return commentList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.tvAuthor.text =
            Dependencies.getConfig(context).authorLabel
        Glide.with(activity)
            .load(commentList[position].person!!.imageUrl)
            .circleCrop()
            .placeholder(R.drawable.ic_profile_placeholder_round).into(holder.itemView.ivProfilePic)
        // Fetched on every bind and kept in the field so the dots listener below can compare ids
        // later. The !! calls throw if the customer info or its data is null.
        userData =
            Dependencies.getCustomerInfo(activity)
        if (userData!!.data!!.id == commentList[position].person!!.id) {
            holder.itemView.tvName.text = activity.getString(R.string.you)
            holder.itemView.tvAuthor.visibility = View.VISIBLE
        } else {
            holder.itemView.tvName.text = commentList[position].person!!.displayedName
            holder.itemView.tvAuthor.visibility = View.GONE
        }

        holder.itemView.tvTime.text = getDaysAgo(commentList[position].createdAt)
        holder.itemView.tvComment.text = commentList[position].content

        // The listener captures the bind-time position, so a tap acts on whichever comment sat at
        // that index when the row was last bound.
        holder.itemView.tvDots.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                isAuthor = userData!!.data!!.id == commentList[position].person!!.id


                showEditDelete(
                    position,
                    holder.itemView.tvDots,
                    commentList[position].content,
                    commentList[position].id,
                    isAuthor
                )


            }

        })


    }



    private fun showEditDelete(
        position: Int,
        tvDots: ImageView,
        content: String?,
        commentId: Int?,
        author: Boolean
    ) {
        val inflater =
            LayoutInflater.from(activity).inflate(
                R.layout.layout_item_comments_dots,
                null,
                false
            )
        mView = inflater
        popUp = PopupWindow(mView, WRAP_CONTENT, WRAP_CONTENT, false)

        popUp?.isTouchable = true
        popUp?.isFocusable = true
        popUp?.isOutsideTouchable = true
        popUp?.showAsDropDown(tvDots)
        val tvEdit: TextView = mView!!.findViewById(R.id.tvEdit)
        val tvDelete: TextView = mView!!.findViewById(R.id.tvDelete)

        // Only the comment's author sees Edit; Delete keeps whatever visibility the layout gives
        // it.
        if (author) {
            tvEdit.visibility = View.VISIBLE
        } else {
            tvEdit.visibility = View.GONE
        }

        tvEdit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                fragment.editComment(content, commentId)
                popUp?.dismiss()
            }
        })

        tvDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                fragment.deleteComment(commentId)
                popUp?.dismiss()

            }
        })

    }

    /**
     * Parses a UTC timestamp in the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z', then lets DateUtils
     * phrase the gap to now at second granularity, such as "5 minutes ago". Empty or malformed
     * input makes parse throw; the exception is caught and an empty string is returned.
     */
    private fun getDaysAgo(date: String): String {
        var timeInMilliseconds: Long
        var nowAgo = ""
        var df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            val mDate = df.parse(date)
            timeInMilliseconds = mDate.time
            if (!Utils.isEmpty(date)) {
                Log.e("timeInMilliseconds=", "" + timeInMilliseconds)
                nowAgo = DateUtils.getRelativeTimeSpanString(
                    timeInMilliseconds,
                    System.currentTimeMillis(),
                    DateUtils.SECOND_IN_MILLIS
                ).toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return nowAgo
    }

    /**
     * Holds no view references; binding reaches the row's children through the synthetic itemView
     * accessors.
     */
    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)
}

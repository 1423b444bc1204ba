/*
 * Renders a list of feed posts as RecyclerView rows, each showing a media grid of one, two or
 * three tiles, the author's avatar, like and comment counts, up to two liker avatars and an
 * optional share icon. onCreateViewHolder stores the context, the deep-linking config and a usable
 * screen width in fields that onBindViewHolder and the grid-sizing code read, so no row can be
 * bound before a holder has been created. Taps are wired once per holder in ViewHolder's init and
 * forwarded to OnItemClickListener with the post found at adapterPosition at tap time. notifyData
 * swaps in a new list and redraws everything.
 */
package com.valvovo.merchant.homeTab.posts

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valvovo.merchant.Module.AppConfig.DeepLinkingConifg
import com.valvovo.merchant.Module.AppConfig.FeedPostData
import com.valvovo.merchant.Module.AppConfig.PostImageVideoData
import com.valvovo.merchant.R
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.structure.BaseActivity
import kotlinx.android.synthetic.main.post_feed_view.view.*

class MyPostAdapter(
    var baseActivity: BaseActivity,
    var postFeedListing: ArrayList<FeedPostData>,
    var callback: OnItemClickListener?,
) : RecyclerView.Adapter<MyPostAdapter.ViewHolder>() {

    // Assigned in onCreateViewHolder; reading it before the first holder is created throws
    // UninitializedPropertyAccessException.
    lateinit var mContext: Context
    // Read in onBindViewHolder to decide whether the share icon shows; set together with mContext.
    private lateinit var deeplinkingData: DeepLinkingConifg

    // Screen width in pixels minus the _20sdp dimension, recomputed in onCreateViewHolder; every
    // tile size in setImageViewLayout derives from it, and it is 0 until a holder exists.
    var width: Int = 0


    // Using the position as the view type gives each row its own type, so a holder is only ever
    // reused for the same position and onCreateViewHolder runs for each new position.
    override fun getItemViewType(position: Int): Int = position

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val post: FeedPostData = postFeedListing[position]
        setImageViewLayout(holder, post.allvideoImage)

        holder.itemView.descriptionTV.text = post.description
        holder.itemView.listingName.text = post.authorName
        holder.itemView.timeTv.text = post.createdAt
        setUserImages(holder, post.firstTwoLikers)
        // The likers' row container is hidden for every post, whatever setUserImages set on the
        // images.
        holder.itemView.likeimageRL.visibility = View.GONE
        // Number and localized word joined by a space, for example 3 likes becomes "3 " followed
        // by the likes string.
        holder.itemView.likesTV.text =
            post.likes.toString() + " " + mContext.getString(R.string.likes)
        holder.itemView.commentsTV.text =
            post.comments.toString() + " " + mContext.getString(R.string.comments_small)

        // With no avatar URL a circular letter avatar is drawn from the author name's first
        // character, for example " anna " gives "A"; authorName must then be non-null and
        // non-blank, or !! or substring throws.
        if (post.authorImage.isNullOrBlank()) {
            val firstChar = post.authorName!!.trim().substring(0, 1).toUpperCase()
            Glide.with(mContext).asBitmap().apply(baseActivity.getRequestOptions(firstChar, 25)).load("")
                .circleCrop().into(holder.itemView.listingImage)
        } else {
            Glide.with(mContext).load(post.authorImage).circleCrop()
                .placeholder(R.drawable.ic_profile_placeholder_round).into(holder.itemView.listingImage)
        }

        // The share icon follows the app config's deep-linking switch, set both ways so every bind
        // resets it.
        if(deeplinkingData.isEnabled){
            holder.itemView.ivShare.visibility = View.VISIBLE
        }else{
            holder.itemView.ivShare.visibility = View.GONE
        }

    }

    // One liker shows only the first image; two show both; any other count leaves both images'
    // visibility as the layout or an earlier bind set it.
    private fun setUserImages(holder: ViewHolder, firstTwoLikers: List<String>) {
        when(firstTwoLikers.size){
            1 -> {
                holder.itemView.likeOneImg.setImagecircleCrop(firstTwoLikers[0])
                holder.itemView.likeTwoImg.visibility = View.GONE
                holder.itemView.likeOneImg.visibility = View.VISIBLE
            }
            2 ->{
                holder.itemView.likeTwoImg.visibility = View.VISIBLE
                holder.itemView.likeOneImg.visibility = View.VISIBLE
                holder.itemView.likeOneImg.setImagecircleCrop(firstTwoLikers[0])
                holder.itemView.likeTwoImg.setImagecircleCrop(firstTwoLikers[1])
            }
        }

    }


    // Picks one of three layouts by media count and sizes tiles from width; an item with type 1
    // shows a play icon and its videoThumbnail instead of its url.
    private fun setImageViewLayout(holder: ViewHolder, list: ArrayList<PostImageVideoData>) {
        when (list.size) {
            1 -> {
                holder.itemView.layoutOne.visibility = View.VISIBLE
                holder.itemView.layoutThree.visibility = View.GONE
                holder.itemView.layoutTwo.visibility = View.GONE
                // Single tile is square: height equals width.
                holder.itemView.imageOnlyOne.layoutParams.height = width

                holder.itemView.imageOnlyOne.setImage(list[0].url)

                if (list[0].type == 1) {
                    holder.itemView.videoPlayIcon.visibility = View.VISIBLE
                    holder.itemView.imageOnlyOne.setImage(list[0].videoThumbnail)
                }else{
                    holder.itemView.videoPlayIcon.visibility = View.GONE
                    holder.itemView.imageOnlyOne.setImage(list[0].url)
                }
            }
            2 -> {
                holder.itemView.layoutOne.visibility = View.GONE
                holder.itemView.layoutThree.visibility = View.GONE
                holder.itemView.layoutTwo.visibility = View.VISIBLE
                // Two tiles split the width, for example width 1000 gives each tile a height of
                // 500.
                holder.itemView.imageOne.layoutParams.height = width / 2
                holder.itemView.imageTwo.layoutParams.height = width / 2
                if (list[0].type == 1) {
                    holder.itemView.videoPlayforto.visibility = View.VISIBLE
                    holder.itemView.imageOne.setImage(list[0].videoThumbnail)
                }else{
                    holder.itemView.videoPlayforto.visibility = View.GONE
                    holder.itemView.imageOne.setImage(list[0].url)
                }
                // The second tile always loads url, with no video check.
                holder.itemView.imageTwo.setImage(list[1].url)

                holder.itemView.moreImages.visibility = View.GONE
            }
            3 -> {
                // Integer split into a one-third column and the rest, for example width 1000 gives
                // left 333 and right 667.
                val leftWidth = width/3
                val rightWidth = width - leftWidth

                holder.itemView.layoutOne.visibility = View.GONE
                holder.itemView.layoutThree.visibility = View.VISIBLE
                holder.itemView.layoutTwo.visibility = View.GONE

                // The large tile is rightWidth wide and rightWidth minus _20sp tall; the two small
                // tiles are leftWidth minus _5dp wide and leftWidth minus _13dp tall.
                holder.itemView.imageThree1.layoutParams.height = rightWidth - mContext.resources.getDimensionPixelSize(R.dimen._20sp)
                holder.itemView.imageThree1.layoutParams.width = rightWidth
                holder.itemView.imageThree2.layoutParams.width = leftWidth - mContext.resources.getDimensionPixelSize(R.dimen._5dp)
                holder.itemView.imageThree2.layoutParams.height = leftWidth - mContext.resources.getDimensionPixelSize(R.dimen._13dp)
                holder.itemView.imageThree3.layoutParams.width = leftWidth - mContext.resources.getDimensionPixelSize(R.dimen._5dp)
                holder.itemView.imageThree3.layoutParams.height = leftWidth - mContext.resources.getDimensionPixelSize(R.dimen._13dp)

                if (list[0].type == 1) {
                    holder.itemView.videoPlayforThree.visibility = View.VISIBLE
                    holder.itemView.imageThree1.setImage(list[0].videoThumbnail)
                }else{
                    holder.itemView.videoPlayforThree.visibility = View.GONE
                    holder.itemView.imageThree1.setImage(list[0].url)
                }
                holder.itemView.imageThree2.setImage(list[1].url)
                holder.itemView.imageThree3.setImage(list[2].url)

                // Hides the "+N" badge, since exactly three items all have tiles.
                holder.itemView.moreImages.visibility = View.GONE
            }
            else -> {
                // Reached for zero or four or more items; an empty list leaves every layout's
                // visibility untouched, while four or more reuse the three-tile layout.
                if(list.isNotEmpty()) {
                    val leftWidth = width/3
                    val rightWidth = width - leftWidth

                    holder.itemView.layoutOne.visibility = View.GONE
                    holder.itemView.layoutThree.visibility = View.VISIBLE
                    holder.itemView.layoutTwo.visibility = View.GONE

                    holder.itemView.imageThree1.layoutParams.height = rightWidth - mContext.resources.getDimensionPixelSize(R.dimen._20sp)
                    holder.itemView.imageThree1.layoutParams.width = rightWidth
                    holder.itemView.imageThree2.layoutParams.width = leftWidth - mContext.resources.getDimensionPixelSize(R.dimen._5dp)
                    holder.itemView.imageThree2.layoutParams.height = leftWidth - mContext.resources.getDimensionPixelSize(R.dimen._13dp)
                    holder.itemView.imageThree3.layoutParams.width = leftWidth - mContext.resources.getDimensionPixelSize(R.dimen._5dp)
                    holder.itemView.imageThree3.layoutParams.height = leftWidth - mContext.resources.getDimensionPixelSize(R.dimen._13dp)


                    if (list[0].type == 1) {
                        holder.itemView.videoPlayforThree.visibility = View.VISIBLE
                        holder.itemView.imageThree1.setImage(list[0].videoThumbnail)
                    }else{
                        holder.itemView.videoPlayforThree.visibility = View.GONE
                        holder.itemView.imageThree1.setImage(list[0].url)
                    }
                    holder.itemView.imageThree2.setImage(list[1].url)
                    holder.itemView.imageThree3.setImage(list[2].url)
                    if (list.size > 3) {
                        holder.itemView.moreImages.visibility = View.VISIBLE
                        // Counts the items past the third, for example 5 items show "+2".
                        holder.itemView.moreImagesTV.text = "+" + (list.size - 3).toString()
                    }
                }
            }
        }
    }

    // A null or empty URL sets default_image directly; otherwise Glide loads the URL with
    // default_image as the placeholder.
    private fun ImageView.setImage(url: String?) {
        if (url != null && url.isNotEmpty()) {
            Glide.with(mContext).load(url).placeholder(R.drawable.default_image).into(this)
        } else {
            this.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.default_image))
        }
    }



    // Same as setImage but circle-cropped; the fallback drawable also goes through Glide so it is
    // cropped too.
    private fun ImageView.setImagecircleCrop(url: String?) {
        if (url != null && url.isNotEmpty()) {
            Glide.with(mContext).load(url).circleCrop().placeholder(R.drawable.default_image).into(this)
        } else {
            Glide.with(mContext).load(ContextCompat.getDrawable(mContext, R.drawable.default_image)).circleCrop().placeholder(R.drawable.default_image).into(this)
        }
    }

    override fun getItemCount(): Int = postFeedListing.size

    // Keeps the given list reference as the backing data and redraws every row rather than
    // computing changes.
    fun notifyData(list: ArrayList<FeedPostData>) {
        postFeedListing = list
        notifyDataSetChanged()
    }


    // Besides inflating the row, stores the context and config and measures the display; the
    // parent's context must be an AppCompatActivity, and the config and its deepLinkingData must
    // be non-null, or the cast or !! throws.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        deeplinkingData = Dependencies.getConfig(mContext)!!.deepLinkingData!!
        val metrics = DisplayMetrics()
        (mContext as AppCompatActivity).windowManager.defaultDisplay.getMetrics(metrics)
        val height = metrics.heightPixels
        width = metrics.widthPixels
        // Screen width minus the _20sdp dimension, for example 1080 minus 40 gives 1040 if that
        // dimension resolves to 40 pixels.
        width -= (mContext.resources.getDimensionPixelSize(R.dimen._20sdp))

        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.post_feed_view, parent, false)
        )
    }

    // The position argument is the row's adapter position for every method except
    // onImageOpenClick, where it is the tapped tile's index within the post's media.
    interface OnItemClickListener {
        fun onEditClick(post: FeedPostData, position: Int)
        fun onDeleteClick(post: FeedPostData, position: Int)
        fun onDetailClick(post: FeedPostData, position: Int)
        fun onImageOpenClick(post: FeedPostData, position: Int,view: View)
        fun onShareClick(post: FeedPostData, position: Int)
    }

    // Inner so the listeners can read callback and the current postFeedListing; each listener
    // looks up adapterPosition when tapped, not when the holder was built.
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.ivEdit.setOnClickListener {
                callback?.onEditClick(postFeedListing[adapterPosition], adapterPosition)
            }

            itemView.seeMoreTv.setOnClickListener {
                callback?.onDetailClick(postFeedListing[adapterPosition], adapterPosition)
            }

            itemView.ivDelete.setOnClickListener {
                callback?.onDeleteClick(postFeedListing[adapterPosition], adapterPosition)
            }

            itemView.layoutOne.setOnClickListener {
                // The single-tile layout reports index 0 and passes its own container as the view.
                callback?.onImageOpenClick(postFeedListing[adapterPosition], 0,itemView.layoutOne)
            }

            // Both tiles of the two-tile layout pass the layoutTwo container as the view, with
            // indexes 0 and 1.
            itemView.imageOneCard.setOnClickListener {
                callback?.onImageOpenClick(postFeedListing[adapterPosition], 0,itemView.layoutTwo)
            }
            itemView.imageTwoCard.setOnClickListener {
                callback?.onImageOpenClick(postFeedListing[adapterPosition], 1,itemView.layoutTwo)
            }

            // The three-tile layout reports indexes 0 to 2 with layoutThree as the view; with four
            // or more items, index 2 is still the third item, and the rest appear only in the
            // badge count.
            itemView.imageThreeOne.setOnClickListener {
                callback?.onImageOpenClick(postFeedListing[adapterPosition], 0,itemView.layoutThree)
            }
            itemView.imageThreeTwo.setOnClickListener {
                callback?.onImageOpenClick(postFeedListing[adapterPosition], 1,itemView.layoutThree)
            }
            itemView.imageThreeThree.setOnClickListener {
                callback?.onImageOpenClick(postFeedListing[adapterPosition], 2,itemView.layoutThree)
            }

            itemView.ivShare.setOnClickListener {
                callback?.onShareClick(postFeedListing[adapterPosition], adapterPosition)
            }


        }
    }
}

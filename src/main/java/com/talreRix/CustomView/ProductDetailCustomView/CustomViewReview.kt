/*
 * Builds one review row: the layout is inflated once when the object is created, and render()
 * fills it from the Comment with the poster's name, a circle-cropped avatar loaded by Glide, a
 * relative time and the review text, then returns it. The isMax flag is shared between the
 * constructor-installed text listener and the collapse/expand toggle, so each tap flips the line
 * limit. render() also wires the delete icon to apiDeleteComment, which builds session, community
 * and listing parameters.
 */
package com.talreRix.CustomView.ProductDetailCustomView

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dietbuddy.expert.R
import com.valvovo.merchant.Module.AppConfig.product.Comment
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.retrofit2.CommonParams
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class CustomViewReview(context: Context, comment:Comment,listingId:Int?) {
    var context : Context = context!!
    var comment : Comment = comment!!
    var listingId : Int? = listingId
    /**
     * Inflated with a null parent, so the root's layout_ attributes are not applied until a caller
     * adds the view; every render() call returns this same instance.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_review, null)
    private var ivReviewPoster : ImageView = view.findViewById(R.id.ivReviewPoster)
    private var tvReviewPosterName: TextView = view.findViewById(R.id.tvReviewPosterName)
    private var tvDays: TextView = view.findViewById(R.id.tvDays)
    private var ivDeleteReview: ImageView = view.findViewById(R.id.ivDeleteReview)
    private var tvReviewDetails: TextView = view.findViewById(R.id.tvReviewDetails)


    /**
     * True means the text is collapsed to two lines; it starts false, so the first tap collapses
     * rather than expands.
     */
    private var isMax=false
    init {
        tvReviewDetails.setOnClickListener(getListener())

    }

    /**
     * Calling again overwrites the texts and replaces the delete listener, so repeated renders do
     * not stack handlers.
     */
    fun render(): View {
        tvReviewPosterName.text = comment.person?.displayedName
        Glide.with(context).load(comment.person?.imageUrl)
            .apply(RequestOptions.circleCropTransform()).into(ivReviewPoster)
        tvDays.text = getDaysAgo(comment.updatedAt)
        tvReviewDetails.text = comment.content

        ivDeleteReview.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                apiDeleteComment()
            }

        })
        return view
    }


    private fun apiDeleteComment() {
        val builder = CommonParams.Builder()
            .add("session_token", Dependencies.getSessionToken(context))
            .add("community_id", Keys.DeviceConst.COMMUNITY_ID)


        // listingId!! throws NullPointerException when the row was created with a null listingId.
        builder.add("listing_id",listingId!!).build()
    }




    /**
     * Parses an ISO-8601 UTC timestamp with milliseconds and returns DateUtils' relative phrase,
     * for example "3 days ago" for a time three days back; null or unparseable input is caught and
     * yields an empty string.
     */
    private fun getDaysAgo(date: String?): String? {
        val inputPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

        val inputFormat = SimpleDateFormat(inputPattern)
        // The pattern matches Z as a literal letter, so without forcing UTC the time would be read
        // as device-local.
        inputFormat.timeZone = TimeZone.getTimeZone("UTC")

        val strDate: Date
        try {
            strDate = inputFormat.parse(date)
            val milliseconds = strDate.time
            return if (!Utils.isEmpty(date)) {
                DateUtils.getRelativeTimeSpanString(milliseconds).toString()
            } else {
                ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    // Toggles the review text between two lines and full length
    private fun getListener(): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Collapsed state expands to unlimited lines; otherwise it clamps to two.
                if (isMax) {
                    tvReviewDetails.maxLines = Int.MAX_VALUE
                    isMax = false
                } else {
                    tvReviewDetails.maxLines = 2
                    isMax = true
                }
            }
        }
    }
}

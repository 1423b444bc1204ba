/*
 * Shows a dialog listing every review of one product, filled from the fragment arguments: the
 * serialized comment list, the product id, the review count, a name and the average rating. The
 * comment list is kept in the comments field and handed to a ReviewAdapter, whose delete callback
 * calls apiDeleteComment. That method picks one of two delete endpoints by the comment's type. On
 * success it removes the item at the given position from the same list, refreshes the adapter and
 * sends a comment list back to the hosting ProductDetailActivity, while a failure only shows the
 * error message in a toast.
 */
package com.valvovo.merchant.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.product.Comment
import com.valvovo.merchant.ProductDetailActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.adapter.ReviewAdapter
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.listeners.OnCommentDeletedListener
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient

class AllReviewFragment : DialogFragment() {

    /**
     * This is the same list given to the adapter, and deletion removes from it by adapter
     * position, so the two must stay in step.
     */
    var comments: ArrayList<Comment>? = null
    var listingId = 0
    var reviewAdapter: ReviewAdapter? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_all_comment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments must be set before the dialog is shown, since each read asserts they exist,
        // and these key strings must match the ones used when the fragment is built.
        comments = arguments!!.getSerializable("commentData") as ArrayList<Comment>
        listingId = arguments!!.getInt("product_id")
        val num_reviews = arguments!!.getInt("review_count")
        val nameofconversation = arguments!!.getString("conversation_name")
        val avgrating = arguments!!.getDouble("avg_rarting")
        requireView().findViewById<AppCompatTextView>(R.id.ratingTV).text =
            avgrating.toString()
        requireView().findViewById<TextView>(R.id.nameTV).text =
            nameofconversation
        setReviewCount(num_reviews)
        requireView().findViewById<RecyclerView>(R.id.allCommentRC).layoutManager =
            LinearLayoutManager(activity)
        reviewAdapter = ReviewAdapter(
            activity!!,
            comments, listingId, Dependencies.getPersonID(activity!!),
            object : OnCommentDeletedListener {
                override fun onCommentDeleted(comt: Comment, position: Int) {
                    apiDeleteComment(comt, position)
                }

                // Edits do nothing here; only deletion reaches the server.
                override fun onCommentEdit(comment: Comment, position: Int) {
                }

            },
            "Allcomment"
        )
        requireView().findViewById<RecyclerView>(R.id.allCommentRC).adapter =
            reviewAdapter


        requireView().findViewById<ImageView>(R.id.backIV).setOnClickListener(object:
            View.OnClickListener {
            override fun onClick(v: View?) {

               dismiss()
            }

        })
    }

    private fun setReviewCount(num_reviews: Int) {
        // Singular below two, so 1 gives "1 Review" and 2 gives "2 Reviews".
        when {
            num_reviews < 2 -> {
                requireView().findViewById<TextView>(R.id.reviewCountTV).text = "$num_reviews Review"
            }
            else -> {
                requireView().findViewById<TextView>(R.id.reviewCountTV).text = "$num_reviews Reviews"
            }
        }
    }

    /**
     * Uses the app theme in place of the default dialog theme.
     */
    override fun getTheme(): Int {
        return R.style.AppTheme
    }


    /**
     * Type 1 comments are deleted by rating id, and all others by comment id plus the listing id.
     * position must be the comment's index in comments, because success removes by that index.
     */
    private  fun apiDeleteComment(data: Comment, position: Int) {
        if (data.type == 1) {
            val params = CommonParams.Builder()
                .add("community_id", Keys.DeviceConst.COMMUNITY_ID)
                .add("session_token", Dependencies.getSessionToken(activity!!))
                .add("delete", "1")
                .add("rating_id", data.id!!)
                .build()
            RestClient.getApiInterface(activity!!).deleteCommentType1(params.map)
                .enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                    override fun success(data: BaseModel) {
                        comments!!.removeAt(position)
                        reviewAdapter!!.updateAdapter(comments)

                        // The cast requires this dialog to be hosted by ProductDetailActivity.
                        var productActivity = activity as ProductDetailActivity

                        // At most the first three remaining comments are sent. For example, with
                        // five before deletion, four remain, so items 0 to 2 are passed.
                        if (comments!!.size <= 3) {
                            productActivity.updateCommentList(comments, 4)
                        } else {
                            var commentAppend = ArrayList<Comment>()
                            for (i in 0..2) {
                                commentAppend.add(comments!!.get(i))
                            }
                            productActivity.updateCommentList(commentAppend, 4)
                        }
                    }

                    override fun failure(error: APIError) {
                        // Nothing is removed locally on failure, so the shown list is unchanged.
                        Utils.showToast(activity!!, error.message)
                    }
                })
        } else {
            val params = CommonParams.Builder()
                .add("community_id", Keys.DeviceConst.COMMUNITY_ID)
                .add("session_token", Dependencies.getSessionToken(activity!!))
                .add("listing_id", listingId)
                .add("comment_id", data.id!!)
                .build()
            RestClient.getApiInterface(activity!!).deleteComment(params.map)
                .enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                    override fun success(data: BaseModel) {
                        comments!!.removeAt(position)
                        reviewAdapter!!.updateAdapter(comments)

                        var productActivity = activity as ProductDetailActivity

                        // In this branch the list for the activity comes from the response body,
                        // read as an array of Comment, not from the local list.
                        var comment = data.toResponseModel<Array<Comment>>(Array<Comment>::class.java)
                        var commentFirst = ArrayList<Comment>()
                        commentFirst.addAll(comment)


                        productActivity.updateCommentList(commentFirst, 4)

                    }

                    override fun failure(error: APIError) {
                        Utils.showToast(activity!!, error.message)
                    }
                })
        }
    }
}

/*
 * Shows a bottom sheet where the user rates a listing and writes a review, or revises one they
 * already posted. onViewCreated reads the listing, the mode flags and, in edit mode, the earlier
 * comment from the arguments, then prefills the stars and text. The submit button runs
 * postCommentApi, which validates the input and posts the review. On success it writes the new
 * review count, average rating and comment list back into the same ProductDescription object,
 * passes that object to the callback and dismisses.
 */
package com.valvovo.merchant.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.product.Comment
import com.valvovo.merchant.Module.AppConfig.product.ProductDescription
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import kotlinx.android.synthetic.main.fragment_listing_review.*

@SuppressLint("ValidFragment")
class ListingReviewRatingDialog : BottomSheetDialogFragment() {
    var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    var productDescription: ProductDescription? = null
    // When true, no listing is read and the submit button does nothing, so productDescription
    // stays null.
    var coursesComment: Boolean = false
    lateinit var callBack: addViewCallBack
    // Non-null only in edit mode; when set, comment_id is added to the request.
    var editCommentData: Comment?=null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_listing_review, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        coursesComment = arguments!!.getBoolean("commentData", false)
        if (!coursesComment) {
            productDescription =
                arguments!!.getSerializable("product_detail") as ProductDescription
            titleTV.setText(productDescription!!.title)
        }

        btnCheckout.setOnClickListener {
            if (!coursesComment)
                postCommentApi()
        }

        cancelIV.setOnClickListener {
            Utils.hideSoftKeyboard(activity!!)
            dismiss()
        }

        ratingBar.setStarResource(R.drawable.star, R.drawable.empty_star)
        // Defaults to five stars; in edit mode the block below overrides this score, so this line
        // must run first.
        ratingBar.setScore(5f)
        commentEt.requestFocus()
        Utils.showKeyBoard(activity!!)

        if (arguments!!.getBoolean("edit_task", false)) {
            editCommentData = arguments!!.getSerializable("category_data") as Comment
            ratingBar.setScore(editCommentData!!.starCount)
            commentEt.setText(editCommentData!!.content!!)
        }

    }

    private fun postCommentApi() {
        // A zero score or an empty comment each show a toast and send nothing.
        if (ratingBar.score == 0f) {
            Toast.makeText(
                activity, getString(R.string.please_enter_ratingg), Toast.LENGTH_SHORT
            ).show()
        } else if (!commentEt.text!!.isNotEmpty()) {
            Toast.makeText(
                activity, getString(R.string.please_eneter_comment), Toast.LENGTH_SHORT
            ).show()
        } else {
            val follow = if (notifyCB.isChecked) 1 else 0
            // toInt truncates, so a score of 4.5 is sent as 4.
            val rating = ratingBar.score.toInt()
            Utils.hideSoftKeyboard(activity!!)
            val params = CommonParams.Builder()
                .add("content", commentEt.text.toString())
                .add("star_count", rating)
                .add("author_follow_status", follow)
                .add("session_token", Dependencies.getSessionToken(activity!!))
                .add("listing_id", productDescription!!.listingId!!)
                .build()

            // Editing an existing review sends its id along
            if (editCommentData != null) {
                // The id is sent as a string inside the same map, so a new review and an edit both
                // go through the same postReview call.
                params.map["comment_id"] = editCommentData!!.id!!.toString()
            }

            val baseRequest = RestClient.getApiInterface(activity!!)
                .postReview(params.map)

            baseRequest.enqueue(object :
                ResponseResolver<BaseModel?>(activity!!, true, true) {
                override fun success(baseModel: BaseModel?) {
                    Utils.showToast(activity!!, getString(R.string.review_posted))
                    // No status field is checked here; the response body is applied directly to
                    // the shared listing object.
                    productDescription!!.reviewCount = baseModel!!.reviewCount
                    commentEt.setText("")
                    val comments = baseModel.toResponseModel(Array<Comment>::class.java)
                    productDescription!!.listAvgRating = baseModel.listAvgRating.toFloat()
                    // The listing's comment list is replaced with the server's list rather than
                    // merged, so it matches the response exactly.
                    productDescription!!.comments!!.clear()
                    productDescription!!.comments!!.addAll(comments)
                    if (callBack != null) {
                        callBack.addNewReview(productDescription!!)
                    }
                    dismiss()
                }

                override fun failure(error: APIError?) {
                    Utils.showToast(activity!!, error!!.message)
                }
            })
        }
    }

    // Must be called before a successful response, since callBack is lateinit and is read in
    // success.
    fun setAddReviewCallBack(addCallBack: addViewCallBack) {
        callBack = addCallBack
    }

    // onCreateDialog reads this through theme, so the sheet is built with this style.
    override fun getTheme(): Int = R.style.BottomSheetDialogThemeLargerHight

    interface addViewCallBack {
        fun addNewReview(detail: ProductDescription)
    }

}

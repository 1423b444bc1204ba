/*
 * Shows a bottom sheet that lets the user rewrite one existing comment and send it to the server.
 * onViewCreated reads the comment text and its id from the fragment arguments, prefills the field
 * and wires the submit and close buttons. Submitting calls editCommentApi, which posts the trimmed
 * text with the id. On a 200 status it parses the returned comments and passes them, with the
 * review count, to the callback before dismissing. setAddReviewCallBack must be called before a
 * successful response arrives, because callBack is lateinit.
 */
package com.valvovo.merchant.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.product.Comment
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseActivity
import kotlinx.android.synthetic.main.dialog_edit_comment.*

@SuppressLint("ValidFragment")
class EditCommentDialog : BottomSheetDialogFragment() {

    lateinit var callBack: addViewCallBack
    // Collects the comments parsed from a successful response; they are appended to this list, not
    // replacing it, before the list is handed to the callback.
    var updatedComment: ArrayList<Comment> = ArrayList()
    var comment: String? = null
    var commentId: Int? = null
    var baseActivity: BaseActivity? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_edit_comment, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseActivity = activity as BaseActivity
        // Both reads need arguments to have been set, otherwise the !! throws; a missing
        // comment_id yields 0 from getInt.
        comment = arguments!!.getString("description")
        commentId = arguments!!.getInt("comment_id")
        commentEt.setText(comment)


        btnSubmit.setOnClickListener {
            editCommentApi()
        }

        cancelIV.setOnClickListener {
            Utils.hideSoftKeyboard(baseActivity!!)
            dismiss()
        }

        commentEt.requestFocus()

    }

    private fun editCommentApi() {
        // An empty field stops here with a toast, so no request is sent.
        if (commentEt.text.isNullOrEmpty()) {
            Utils.showToast(baseActivity!!, getString(R.string.comment_field_required))
            return
        } else {
            Utils.hideSoftKeyboard(activity!!)

            val params = CommonParams.Builder()
                .add("comment_id", commentId!!)
                .add("content", commentEt.text.toString().trim())
                .build()
            RestClient.getApiInterface(activity!!)
                .editPostComment(params.map, baseActivity!!.getHeaderValues())
                .enqueue(object : ResponseResolver<BaseModel?>(baseActivity!!, true, true) {
                    override fun success(baseModel: BaseModel?) {
                        // Any other status leaves the dialog open with the user's text still in
                        // the field, and nothing is shown to the user.
                        if (baseModel!!.status == 200) {
                            commentEt.setText("")
                            val commentData =
                                baseModel.toResponseModel(Array<Comment>::class.java)
                            updatedComment.addAll(commentData)
                            if (callBack != null)
                                callBack.addNewReview(updatedComment, baseModel.reviewCount)
                            dismiss()
                        }
                    }

                    override fun failure(error: APIError?) {
                        Utils.showToast(baseActivity!!, error.toString())

                    }
                })
        }
    }

    fun setAddReviewCallBack(addCallBack: addViewCallBack) {
        callBack = addCallBack
    }

    // onCreateDialog passes theme to the BottomSheetDialog, so the sheet is built with this style.
    override fun getTheme(): Int = R.style.BottomSheetDialogTheme


    interface addViewCallBack {
        fun addNewReview(detail: ArrayList<Comment>, reviewCount: Int)
    }
}

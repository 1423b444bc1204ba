/*
 * Handles the reply to a request that deletes a product comment. On success it removes that
 * comment from the activity's loaded product and refreshes the review count and the comment list;
 * on failure it shows the error message as a toast.
 */
package com.valvovo.merchant

import android.app.Activity
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.ResponseResolver

class ProductDetailDeleteCommentResolver(private val detailActivity: ProductDetailActivity, private val position: Int, activity: Activity, showLoader: Boolean?, cancelable: Boolean?) : ResponseResolver<BaseModel>(activity, showLoader, cancelable) {
    override fun success(baseModel: BaseModel) {
        // position must still index the same comment, and removeAt throws if it is out of range.
        detailActivity.productDescription!!.comments!!.removeAt(position)
        detailActivity.productDescription!!.reviewCount =
                detailActivity.productDescription!!.reviewCount!! - 1
        detailActivity.setReviewCount()
        detailActivity.setCommentData(detailActivity.productDescription!!.comments!!)
    }

    override fun failure(error: APIError) { detailActivity.showToast(error.message) }
}

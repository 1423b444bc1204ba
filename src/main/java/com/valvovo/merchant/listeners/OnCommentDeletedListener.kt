/*
 * Callback interface with two methods, each passing a Comment and its list position.
 */
package com.valvovo.merchant.listeners

import com.valvovo.merchant.Module.AppConfig.product.Comment

interface OnCommentDeletedListener {
    fun onCommentDeleted(comment: Comment, position: Int)
    fun onCommentEdit(comment: Comment, position: Int)
}

/*
 * The list starts empty, but a JSON null for data replaces it with null.
 */
package com.eltabex.model.attachmentData

/**
 * One page of a channel's shared files.
 */
class AttachmentResponse {
    var data: ArrayList<AttachmentDataList> = ArrayList()
}

/*
 * Single-method callback interface that passes one Int value to its implementer.
 */
package com.valvovo.merchant.listeners

interface AWSUploadingProgress {
    fun onUploading(error: Int)
}

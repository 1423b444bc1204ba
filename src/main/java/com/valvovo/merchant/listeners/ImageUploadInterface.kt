/*
 * failureUpload may receive a null throwable, so a cause is not guaranteed.
 */
package com.valvovo.merchant.listeners

/**
 * Outcome of an UploadTask.
 */
interface ImageUploadInterface {
    fun sucessfullupload()
    fun failureUpload(throwable: Throwable?)
}

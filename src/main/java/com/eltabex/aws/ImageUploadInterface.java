/*
 * Two callbacks; exactly one of them runs for each UploadTask.execute.
 */
package com.eltabex.aws;

/**
 * Outcome of an UploadTask, delivered on the main thread.
 */
public interface ImageUploadInterface {

    void sucessfullupload();

    void failureUpload(Throwable error);
}

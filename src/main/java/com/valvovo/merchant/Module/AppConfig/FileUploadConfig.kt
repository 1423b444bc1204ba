/*
 * Holds one upload destination as Gson reads it from the config, and all four fields start as
 * empty strings when their keys are missing.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Where one kind of file is uploaded: the bucket, the folder key the file name is appended to, and
 * the bucket's credentials.
 */
class FileUploadConfig : Serializable {
    /**
     * key is non-null, while the other three are nullable and hold null when the JSON carries an
     * explicit null.
     */
    @Expose
    @SerializedName("key")
    var key: String = ""

    @Expose
    @SerializedName("bucket_url")
    var bucketUrl: String? = ""

    @Expose
    @SerializedName("aws_access_key_id")
    var aWSAccessKeyID: String? = ""

    @Expose
    @SerializedName("aws_secret_access_key")
    var awsSecretAccessKey: String? = ""
}

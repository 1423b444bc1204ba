/*
 * Gson-mapped set of upload parameters: key, acl, policy, signature, bucket URL and name, access
 * credentials and success_action_status. It is Serializable, so an instance can pass through Java
 * serialization.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ImageConfig : Serializable {

    @Expose
    @SerializedName("key")
    var key: String? = ""

    @Expose
    @SerializedName("acl")
    var acl: String? = ""

    @Expose
    @SerializedName("signature")
    var signature: String? = ""

    @Expose
    @SerializedName("policy")
    var policy: String? = ""

    @Expose
    @SerializedName("bucket_url")
    var bucketUrl: String? = ""

    @Expose
    @SerializedName("aws_secret_access_key")
    var awsSecretAccessKey: String? = ""

    @Expose
    @SerializedName("aws_access_key_id")
    var awsAccessKeyId: String? = ""

    @Expose
    @SerializedName("bucket_name")
    var bucketName: String? = ""

    /**
     * This is the only non-string field, and it stays null when the response leaves it out.
     */
    @Expose
    @SerializedName("success_action_status")
    var successActionStatus: Int? = null

}

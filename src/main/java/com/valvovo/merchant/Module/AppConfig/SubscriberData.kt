/*
 * Read-only record of one subscription from JSON: who enrolled, their email, the package name, the
 * amount and the enrollment time, kept as a raw string.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SubscriberData
{
    @SerializedName("enroller")
    @Expose
    val enroller: String? = null

    @SerializedName("enroller_email")
    @Expose
    val enrollerEmail: String? = null

    @SerializedName("package_name")
    @Expose
    val packageName: String? = null

    @SerializedName("amount")
    @Expose
    val amount: Double? = null

    @SerializedName("enrolled_on")
    @Expose
    val enrolledOn: String? = null
}

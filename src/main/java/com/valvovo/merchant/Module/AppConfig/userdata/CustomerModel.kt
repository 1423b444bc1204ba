/*
 * Wraps a customer payload whose "data" key maps to CustomerData, alongside a separate unannotated
 * UserData slot.
 */
package com.valvovo.merchant.Module.AppConfig.userdata

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talreRix.models.CustomerDetail.UserData

class CustomerModel {

    @Expose
    @SerializedName("data")
    var data: CustomerData? = null
    var userData: UserData? = null
}

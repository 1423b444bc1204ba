package com.valvovo.merchant.Module.AppConfig.userdata

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talreRix.models.CustomerDetail.UserData

class CustomerModel {

    @Expose
    @SerializedName("data")
    private var data: CustomerData? = null
    private var userdata: UserData? = null

    fun getData(): CustomerData? = data

    fun setData(data: CustomerData) {
        this.data = data
    }

    fun setUserData(userData: UserData) {
        userdata = userData
    }

    fun getUserData(): UserData? = userdata
}

/*
 * Handles the login API response. It first records the offset between the server and device clocks
 * and updates the unread announcement count, and a failure in either step is swallowed. When
 * parseData is false, the response goes straight to the callback. Otherwise cached user data is
 * cleared and the outcome is chosen by status code: success replaces the stored user data and tags
 * before notifying, and any other code is reported as an error. Network failures are forwarded
 * unchanged.
 */
package com.eltabex.activities

import android.app.Activity

import com.eltabex.HippoApplication
import com.eltabex.HippoConfig
import com.eltabex.callback.LoginApiCallBack
import com.eltabex.database.CommonData
import com.eltabex.datastructure.ApiResponseFlags
import com.eltabex.model.LoginResponse.LoginResponse
import com.eltabex.model.LoginResponse.UserData
import com.eltabex.retrofit.APIError
import com.eltabex.retrofit.ResponseResolver
import com.eltabex.utils.Log

import io.paperdb.Paper

import java.util.Date

class LoginApiHitResponseResolver : ResponseResolver<LoginResponse> {
    private val loginApicallBack: LoginApiCallBack
    private val context: Activity?
    private val parseData: Boolean
    private val showLoader: Boolean

    /**
     * activity, cancelableRequest and showProgressbar are passed to the ResponseResolver
     * superclass; the other arguments only configure this class.
     */
    constructor(parseData: Boolean, loginApicallBack: LoginApiCallBack, context: Activity?, showLoader: Boolean, activity: Activity?, cancelableRequest: Boolean?, showProgressbar: Boolean?) : super(activity, cancelableRequest, showProgressbar) {
        this.parseData = parseData
        this.loginApicallBack = loginApicallBack
        this.context = context
        this.showLoader = showLoader
    }


    override fun success(loginResponse: LoginResponse) {
        try {
            val resp = loginResponse
            // The offset is server time minus device time, plus 5000 ms. For example, a server at
            // 1,000,000 ms and a device at 990,000 ms store 15,000. Any exception, such as missing
            // userData, is ignored and no offset is saved.
            CommonData.saveTimeDiff((resp.userData.dateTime - (Date()).time) + 5* 1000L)
        } catch (e: Exception) {
        }

        try {
            // A null set stores an empty set, so a stale count is reset; the listener is told the
            // size before the set is stored.
            if (loginResponse.userData.unreadChannels != null) {
                if (HippoConfig.getInstance().announcementCountListener != null) {
                    HippoConfig.getInstance().announcementCountListener.unreadAnnouncementsCount(
                            loginResponse.userData.unreadChannels.size
                    )
                }
                CommonData.setAnnouncementCount(loginResponse.userData.unreadChannels)
            } else {
                CommonData.setAnnouncementCount(HashSet())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Without parsing, the clock and announcement updates above still happen, but nothing is
        // cleared or persisted.
        if (!parseData) {
            loginApicallBack.onApiSuccess(loginResponse)
            return
        }
        // Runs before the status check, so error responses also leave the application with no
        // in-memory user data.
        HippoApplication.getInstance().clearUserData()
        try {
            if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == loginResponse.statusCode) {
                // The old record is deleted before the new one is written; the tags are stored
                // separately and the "latest_version" entry is dropped, all before the callback
                // fires.
                Paper.book(CommonData.name).delete("user_data")
                Paper.book(CommonData.name).write<UserData>("user_data", loginResponse.userData)
                Paper.book(CommonData.name).write("tags", loginResponse.userData.tags)
                Paper.book(CommonData.name).delete("latest_version")
                loginApicallBack.onApiSuccess(loginResponse)
            } else if (ApiResponseFlags.LOGIN_ERROR.getOrdinal() == loginResponse.statusCode) {
                Log.e("Error", "Something went wrong")
                loginApicallBack.onErrorMessage(loginResponse)
            } else {
                loginApicallBack.onErrorMessage(loginResponse)
            }
        } catch (e: Exception) {
            // If any Paper write or callback throws, it is only printed, and the caller may
            // receive neither success nor error.
            e.printStackTrace()
        }

    }

    override fun failure(error: APIError) {
        loginApicallBack.onApiFailed(error)
    }
}

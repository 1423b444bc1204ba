/*
 * Splits the login outcomes: success, request failure, an update prompt with one or two buttons,
 * or an error message. All but failure carry the reply.
 */
package com.eltabex.callback

import com.eltabex.model.LoginResponse.LoginResponse
import com.eltabex.retrofit.APIError

/**
 * Outcome of the chat login request.
 */
interface LoginApiCallBack {
    fun onApiSuccess(loginResponse: LoginResponse)
    fun onApiFailed(error: APIError)
    fun singleBtnUpdateWindow(loginResponse: LoginResponse)
    fun showUpdateWindowTwoBtns(loginResponse: LoginResponse)
    fun onErrorMessage(loginResponse: LoginResponse)
}

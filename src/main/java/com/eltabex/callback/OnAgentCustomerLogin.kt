/*
 * Two outcomes without data; the caller learns only whether the login worked.
 */
package com.eltabex.callback

/**
 * Result of logging the agent in on the customer side of the chat.
 */
interface OnAgentCustomerLogin {
    fun onFailureLogin()
    fun onSuccessLogin()
}

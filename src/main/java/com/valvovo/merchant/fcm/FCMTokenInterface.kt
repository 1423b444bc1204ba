/*
 * onFailure carries no error, only the fact that no token came.
 */
package com.valvovo.merchant.fcm

/**
 * Receives the FCM registration token once it is known.
 */
interface FCMTokenInterface {
    fun onTokenReceived(token: String)
    fun onFailure()
}

/*
 * Matching on resultCode lets one callback serve several permission requests.
 */
package com.valvovo.merchant.listeners

/**
 * Result of a runtime permission request, with the request code it was asked under.
 */
interface PermCallback {
    fun permGranted(resultCode: Int)
    fun permDenied(resultCode: Int)
}

/*
 * Wraps a single integer status code in a data class, giving value equality.
 */
package com.eltabex.receiver

data class NetworkStatus(
    var status : Int
)

/*
 * post() may be called from any thread. Delivery runs later on the main looper, in registration
 * order, to the subscribers present at that moment.
 */
package com.eltabex.eventbus

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's event bus: post() hands an event to every registered subscriber on the main thread.
 */
object BusProvider {

    private val subscribers = CopyOnWriteArrayList<(Any) -> Unit>()

    @JvmStatic
    fun getInstance() = this

    fun register(subscriber: (Any) -> Unit) {
        // Lambdas match by instance, so unregister needs the very lambda that was registered;
        // registering it twice still delivers each event once.
        subscribers.addIfAbsent(subscriber)
    }

    fun unregister(subscriber: (Any) -> Unit) {
        subscribers.remove(subscriber)
    }

    fun post(event: Any) {
        Handler(Looper.getMainLooper()).post { subscribers.forEach { it(event) } }
    }
}

// Stands in for the Fetch2 download library's core types (com.tonyodev.fetch2core), which no
// registry serves: the extras, observer, callback and reason types MediaListActivity uses.
package com.tonyodev.fetch2core

/** Key/value data carried with a request. */
open class Extras {
    protected val values = HashMap<String, Any>()
}

class MutableExtras : Extras() {
    fun putBoolean(key: String, value: Boolean) { values[key] = value }
    fun putString(key: String, value: String) { values[key] = value }
    fun putFloat(key: String, value: Float) { values[key] = value }
    fun putDouble(key: String, value: Double) { values[key] = value }
    fun putInt(key: String, value: Int) { values[key] = value }
    fun putLong(key: String, value: Long) { values[key] = value }
}

/** Receives the state changes of a download, on the main thread. */
interface FetchObserver<in T> {
    fun onChanged(data: T, reason: Reason)
}

/** A one-shot callback, called on the main thread. */
fun interface Func<R> {
    fun call(result: R)
}

enum class Reason {
    DOWNLOAD_QUEUED, DOWNLOAD_PROGRESS_CHANGED, DOWNLOAD_COMPLETED, DOWNLOAD_ERROR
}

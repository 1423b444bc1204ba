// Stands in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), a crash-reporting
// service: the one instance keeps whether collection is switched on; nothing is sent anywhere.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    /**
     * This starts off; Crashlytics defaults to on.
     */
    var isCrashlyticsCollectionEnabled = false
        private set

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        isCrashlyticsCollectionEnabled = enabled
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}

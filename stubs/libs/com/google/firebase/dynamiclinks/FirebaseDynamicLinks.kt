// Stands in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), Google's link
// service, which can't be reached here: a link is built from the builder's input (the domain prefix
// with the deep link and its parameters in the query); with no short-link service, the short link
// is that same link, handed back as a completed task. A link that opens the app gives back the deep
// link it carries.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp

class FirebaseDynamicLinks private constructor() {
    fun createDynamicLink() = DynamicLink.Builder()

    /** The deep link in the link parameter of the intent's data, or no link. */
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData?> =
        Tasks.forResult(intent.data?.getQueryParameter("link")?.let { PendingDynamicLinkData(Uri.parse(it)) })

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance() = instance
    }
}

class PendingDynamicLinkData(val link: Uri?)

interface ShortDynamicLink {
    val shortLink: Uri?
    val previewLink: Uri?
}

class DynamicLink private constructor(val uri: Uri) {

    class Builder internal constructor() {
        private var link: Uri? = null
        private var domainUriPrefix: String? = null
        private var social: SocialMetaTagParameters? = null
        private var android: AndroidParameters? = null
        private var ios: IosParameters? = null

        fun setLink(link: Uri) = apply { this.link = link }
        fun setDomainUriPrefix(prefix: String) = apply { domainUriPrefix = prefix }
        fun setSocialMetaTagParameters(parameters: SocialMetaTagParameters) = apply { social = parameters }
        fun setAndroidParameters(parameters: AndroidParameters) = apply { android = parameters }
        fun setIosParameters(parameters: IosParameters) = apply { ios = parameters }

        fun buildDynamicLink(): DynamicLink {
            val builder = Uri.parse(domainUriPrefix!!.trimEnd('/') + "/").buildUpon().appendQueryParameter("link", link.toString())
            val parameters = listOf("apn" to android?.packageName, "afl" to android?.fallbackUrl, "ibi" to ios?.bundleId,
                "ifl" to ios?.fallbackUrl, "st" to social?.title, "sd" to social?.description, "si" to social?.imageUrl)
            for ((key, value) in parameters) if (value != null) builder.appendQueryParameter(key, value.toString())
            return DynamicLink(builder.build())
        }

        /**
         * Nothing is shortened here. The short link is the long link, and the task is already
         * complete. Firebase instead calls its service and completes the task later, which can
         * fail.
         */
        fun buildShortDynamicLink(): Task<ShortDynamicLink?> {
            val uri = buildDynamicLink().uri
            return Tasks.forResult(object : ShortDynamicLink {
                override val shortLink = uri
                override val previewLink: Uri = uri.buildUpon().appendQueryParameter("d", "1").build()
            })
        }
    }

    class SocialMetaTagParameters private constructor(val title: String?, val description: String?, val imageUrl: Uri?) {
        class Builder {
            private var title: String? = null
            private var description: String? = null
            private var imageUrl: Uri? = null

            fun setTitle(title: String) = apply { this.title = title }
            fun setDescription(description: String) = apply { this.description = description }
            fun setImageUrl(imageUrl: Uri) = apply { this.imageUrl = imageUrl }
            fun build() = SocialMetaTagParameters(title, description, imageUrl)
        }
    }

    class AndroidParameters private constructor(val packageName: String, val fallbackUrl: Uri?) {
        /** Without a package name, the app's own. */
        class Builder(private val packageName: String) {
            private var fallbackUrl: Uri? = null

            constructor() : this(FirebaseApp.getInstance().applicationContext.packageName)

            fun setFallbackUrl(fallbackUrl: Uri) = apply { this.fallbackUrl = fallbackUrl }
            fun build() = AndroidParameters(packageName, fallbackUrl)
        }
    }

    class IosParameters private constructor(val bundleId: String, val fallbackUrl: Uri?) {
        class Builder(private val bundleId: String) {
            private var fallbackUrl: Uri? = null

            fun setFallbackUrl(fallbackUrl: Uri) = apply { this.fallbackUrl = fallbackUrl }
            fun build() = IosParameters(bundleId, fallbackUrl)
        }
    }
}

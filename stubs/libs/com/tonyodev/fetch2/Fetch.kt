// Stands in for the Fetch2 download library (com.tonyodev.fetch2), which no registry serves: a
// download queue that fetches each request's URL into its file with OkHttp, one at a time, and
// reports queueing, progress, completion and errors to the observers attached for the download.
package com.tonyodev.fetch2

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tonyodev.fetch2core.Extras
import com.tonyodev.fetch2core.FetchObserver
import com.tonyodev.fetch2core.Func
import com.tonyodev.fetch2core.Reason
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.Executors

class Request(val url: String, val file: String) {
    val id: Int = url.hashCode() * 31 + file.hashCode()
    var extras: Extras = Extras()
}

/** The state of one download: bytes written so far and the total (-1 while unknown). */
class Download(val request: Request, val downloaded: Long, val total: Long) {
    val id: Int get() = request.id
}

class Error(val message: String)

class FetchConfiguration private constructor(val context: Context, val preAllocateFile: Boolean) {
    class Builder(context: Context) {
        private val context = context.applicationContext
        private var preAllocate = true

        fun preAllocateFileOnCreation(preAllocate: Boolean): Builder {
            this.preAllocate = preAllocate
            return this
        }

        fun build() = FetchConfiguration(context, preAllocate)
    }
}

class Fetch private constructor(private var configuration: FetchConfiguration) {
    private val client = OkHttpClient()
    private val worker = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())
    private val observers = HashMap<Int, MutableList<FetchObserver<Download>>>()
    private val active = HashSet<Int>()

    fun attachFetchObserversForDownload(downloadId: Int, vararg fetchObservers: FetchObserver<Download>): Fetch {
        synchronized(observers) { observers.getOrPut(downloadId) { mutableListOf() }.addAll(fetchObservers) }
        return this
    }

    fun enqueue(request: Request, func: Func<Request>?, func2: Func<Error>?): Fetch {
        val error = when {
            request.url.toHttpUrlOrNull() == null -> Error("Not an http(s) URL: ${request.url}")
            !synchronized(active) { active.add(request.id) } -> Error("Already queued: ${request.url}")
            else -> null
        }
        if (error != null) {
            main.post { func2?.call(error) }
            return this
        }
        main.post { func?.call(request) }
        notify(Download(request, 0, -1), Reason.DOWNLOAD_QUEUED)
        worker.execute { download(request) }
        return this
    }

    private fun download(request: Request) {
        val target = File(request.file)
        val part = File(request.file + ".part")
        var done = Download(request, 0, -1)
        var reason = Reason.DOWNLOAD_ERROR
        try {
            client.newCall(okhttp3.Request.Builder().url(request.url).build()).execute().use { response ->
                if (!response.isSuccessful) throw java.io.IOException("HTTP ${response.code}")
                val body = response.body!!
                val total = body.contentLength()
                target.parentFile?.mkdirs()
                RandomAccessFile(part, "rw").use { out ->
                    out.setLength(if (configuration.preAllocateFile && total > 0) total else 0)
                    val buffer = ByteArray(8192)
                    var written = 0L
                    var lastPercent = -1L
                    body.byteStream().use { input ->
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            out.write(buffer, 0, n)
                            written += n
                            val percent = if (total > 0) written * 100 / total else -1
                            if (percent != lastPercent) {
                                lastPercent = percent
                                notify(Download(request, written, total), Reason.DOWNLOAD_PROGRESS_CHANGED)
                            }
                        }
                    }
                    out.setLength(written)
                    done = Download(request, written, total)
                }
            }
            if (!part.renameTo(target)) throw java.io.IOException("Cannot write ${request.file}")
            reason = Reason.DOWNLOAD_COMPLETED
        } catch (e: Exception) {
            part.delete()
        }
        synchronized(active) { active.remove(request.id) }
        notify(done, reason)
    }

    /** Delivers a state change on the main thread; observers are let go once the download ends. */
    private fun notify(download: Download, reason: Reason) {
        val last = reason == Reason.DOWNLOAD_COMPLETED || reason == Reason.DOWNLOAD_ERROR
        main.post {
            val list = synchronized(observers) {
                if (last) observers.remove(download.id) else observers[download.id]?.toList()
            }
            list?.forEach { it.onChanged(download, reason) }
        }
    }

    companion object {
        private var defaultConfiguration: FetchConfiguration? = null
        private var defaultInstance: Fetch? = null

        @JvmStatic
        @Synchronized
        fun setDefaultInstanceConfiguration(fetchConfiguration: FetchConfiguration) {
            defaultConfiguration = fetchConfiguration
            defaultInstance?.configuration = fetchConfiguration
        }

        @JvmStatic
        @Synchronized
        fun getDefaultInstance(): Fetch {
            val configuration = defaultConfiguration
                ?: throw IllegalStateException("Call Fetch.setDefaultInstanceConfiguration first")
            return defaultInstance ?: Fetch(configuration).also { defaultInstance = it }
        }
    }
}

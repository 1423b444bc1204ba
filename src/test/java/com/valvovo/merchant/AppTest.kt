package com.valvovo.merchant

import android.os.Looper
import androidx.core.content.FileProvider
import backend.BackendServer
import chat.ChatServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests: each test gets fresh replacement servers on 127.0.0.1, the chat one in
 * front of the marketplace backend, which the app reaches through its merchant.server setting.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: BackendServer
    lateinit var chat: ChatServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        chat = ChatServer.start(0, server.url())
        System.setProperty("merchant.server", chat.url())
        // FileProvider keeps each authority's roots in a static map, but each test has its own data dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun stopServer() {
        chat.stop()
        server.stop()
        System.clearProperty("merchant.server")
    }

    /** Runs the main looper, while network replies arrive, until [done] holds. */
    fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }
}

/*
 * publish maps each record's level and logger name to an Android log priority and tag, and reset
 * installs a handler on the root logger. flush and close do nothing, since nothing is buffered
 * here.
 */
package com.eltabex.utils

import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogManager
import java.util.logging.LogRecord

/**
 * Sends java.util.logging records (the socket client's traces) to the Android log under the
 * logger's short name.
 */
class AndroidLoggingHandler : Handler() {

    override fun publish(record: LogRecord) {
        if (!isLoggable(record)) return
        // The tag is the part after the last dot, cut to 23 characters, so "net.chat.SocketClient"
        // gives "SocketClient"; a null name gives an empty tag.
        val tag = (record.loggerName ?: "").substringAfterLast('.').take(23)
        val level = record.level.intValue()
        // FINE (500) and CONFIG (700) fall below INFO (800) and log as DEBUG, while WARNING (900)
        // logs as WARN.
        val priority = when {
            level >= Level.SEVERE.intValue() -> android.util.Log.ERROR
            level >= Level.WARNING.intValue() -> android.util.Log.WARN
            level >= Level.INFO.intValue() -> android.util.Log.INFO
            else -> android.util.Log.DEBUG
        }
        var message = record.message ?: ""
        // Appends the stack trace of an attached throwable after a newline.
        if (record.thrown != null) message += "\n" + android.util.Log.getStackTraceString(record.thrown)
        android.util.Log.println(priority, tag, message)
    }

    override fun flush() {}

    override fun close() {}

    companion object {
        /**
         * Makes handler the only handler of the root logger, so every logger's records reach it.
         */
        @JvmStatic
        fun reset(handler: Handler) {
            val root = LogManager.getLogManager().getLogger("")
            // Drops every existing root handler, so records are not written twice.
            for (h in root.handlers) root.removeHandler(h)
            root.addHandler(handler)
        }
    }
}

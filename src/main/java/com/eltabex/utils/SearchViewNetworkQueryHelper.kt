/*
 * Debounces typing: every text change cancels the query already scheduled and posts a new one on
 * the main looper after waitThreshold, so only the text still standing after a pause reaches
 * getQueryResults. The thresholds can be changed at any time and apply from the next keystroke.
 */
package com.eltabex.utils

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Runs a search as the user types: once typing has paused for the wait threshold (ms), the query
 * goes to the callbacks. Text shorter than the count threshold is sent as "", so the full list
 * comes back.
 */
class SearchViewNetworkQueryHelper(editText: EditText, private val callbacks: SearchCallbacks) {

    private var countThreshold = 1
    private var waitThreshold = 300L
    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    init {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Trimmed, so spaces alone count as empty text.
                val text = s?.toString()?.trim() ?: ""
                val query = if (text.length >= countThreshold) text else ""
                // Cancelling first turns a burst of keys into one call; e.g. typing "abc" within
                // 300 ms sends only "abc", 300 ms after the "c".
                pending?.let { handler.removeCallbacks(it) }
                val task = Runnable { callbacks.getQueryResults(query) }
                pending = task
                handler.postDelayed(task, waitThreshold)
            }
        })
    }

    fun setSuggestCountThreshold(count: Int) {
        countThreshold = count
    }

    fun setSuggestWaitThreshold(millis: Int) {
        waitThreshold = millis.toLong()
    }

    interface SearchCallbacks {
        fun getQueryResults(query: String?)
    }
}

/*
 * onReceive ignores any other action, missing extras or a missing status. On SUCCESS it reports
 * the first five-digit match in the message; on TIMEOUT it calls onTimeOut. The listener must be
 * injected before a broadcast arrives, or the event is dropped.
 */
package com.valvovo.merchant.loginSignup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Receives the SMS Retriever's broadcast: the text of an SMS meant for this app, from which the
 * five-digit code is taken, or the end of its waiting time.
 */
class SMSBroadcastReceiver : BroadcastReceiver() {

    interface Listener {
        fun onSMSReceived(otp: String)
        fun onTimeOut()
    }

    private var listener: Listener? = null

    fun injectListener(listener: Listener) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val extras = intent.extras ?: return
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return
        when (status.statusCode) {
            CommonStatusCodes.SUCCESS -> {
                val message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE) ?: return
                OTP_PATTERN.find(message)?.let { listener?.onSMSReceived(it.value) }
            }
            CommonStatusCodes.TIMEOUT -> listener?.onTimeOut()
        }
    }

    companion object {
        /**
         * A \b on each side rejects digits inside longer numbers: "code 12345" matches 12345,
         * while "123456" matches nothing.
         */
        private val OTP_PATTERN = Regex("\\b\\d{5}\\b")
    }
}

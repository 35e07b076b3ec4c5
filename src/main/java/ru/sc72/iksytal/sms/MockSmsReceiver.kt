package ru.sc72.iksytal.sms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the simulated replies that MockSmsSender broadcasts and handles them as incoming SMS.
 */
class MockSmsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val phone = intent.getStringExtra("phone") ?: return
        val body = intent.getStringExtra("body") ?: return
        handleIncomingMessage(context, phone, body, System.currentTimeMillis())
    }
}

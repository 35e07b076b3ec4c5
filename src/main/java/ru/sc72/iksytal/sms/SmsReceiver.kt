package ru.sc72.iksytal.sms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.SmsMessage
import android.util.Log

import ru.sc72.iksytal.utils.MetricsService

class SmsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Logged before the extras check, so broadcasts without extras are still counted.
        MetricsService.logEvent(context, MetricsService.Event.ON_RECEIVE, "on_receive")
        val bundle = intent.extras ?: return
        // A missing or non-array "pdus" extra gives an empty loop, so nothing is handled.
        val messages = bundle.get("pdus") as? Array<*> ?: arrayOf<Any?>()

        // Each PDU is one SMS segment, so a long message reaches handleIncomingMessage as separate
        // parts.
        for (pdu in messages) {
            val message = SmsMessage.createFromPdu(pdu as ByteArray)
            val phoneNumber = message.displayOriginatingAddress
            val text = message.displayMessageBody
            Log.d("SmsReceiver", "phone: $phoneNumber")
            Log.d("SmsReceiver", "text: $text")

            MetricsService.logEvent(context, MetricsService.Event.SMS_RECEIVED, phoneNumber)
            handleIncomingMessage(context, phoneNumber, text, message.timestampMillis)
        }
    }
}

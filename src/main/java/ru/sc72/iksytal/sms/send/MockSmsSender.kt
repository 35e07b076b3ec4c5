/*
 * Simulates sending a command without sending any SMS. When the command has a non-empty response
 * text, it broadcasts that text to MockSmsReceiver five seconds later, as if the device had
 * replied from its active SIM number. It sends no sent-result broadcast, so SmsSentReceiver hears
 * nothing of these sends.
 */
package ru.sc72.iksytal.sms.send

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log

import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.SmsCommand
import ru.sc72.iksytal.sms.MockSmsReceiver

object MockSmsSender : SmsSenderType {

    private const val LOG_TAG = "MockSmsSender"

    override fun sendCommand(context: Context, device: Device, smsCommand: SmsCommand) {

        Log.d(LOG_TAG, "send response: $smsCommand")

        val message = smsCommand.smsText(device)
        Log.d(LOG_TAG, "text to send: $message")

        val responseMessage = smsCommand.responseText(device)

        if (responseMessage.isNotEmpty()) {

            Log.d(LOG_TAG, "response text: $responseMessage")

            // An activeSim of 0 picks sim1, and any other value picks sim2.
            val phone = if (device.activeSim == 0) device.sim1 else device.sim2

            val intent = Intent(context, MockSmsReceiver::class.java)
            intent.putExtra("phone", phone)
            intent.putExtra("body", responseMessage)

            // Handler() binds to the calling thread's Looper, so the caller must have one; the
            // delay is in milliseconds.
            Handler().postDelayed(
                    {
                        context.sendBroadcast(intent)
                    },
                    5000
            )

        }

    }

}

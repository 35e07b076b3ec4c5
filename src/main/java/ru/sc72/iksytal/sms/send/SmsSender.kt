/*
 * Sends a command's SMS text to the device's active SIM number and asks the system to broadcast
 * the outcome to SmsSentReceiver. The broadcast carries the command type name and index taken from
 * sendResult(). On Android 5.1 and later it sends through the SmsManager of the active
 * subscription at device.simIndex, and falls back to the default manager when that list is null or
 * too short. Older versions always use the default manager.
 */
package ru.sc72.iksytal.sms.send

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import android.util.Log

import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.SmsCommand
import ru.sc72.iksytal.sms.SmsSentReceiver

object SmsSender : SmsSenderType  {

    /**
     * A counter that gives each PendingIntent a different request code; it grows by one on every
     * send and is never reset.
     */
    private var requestCode = 0

    override fun sendCommand(context: Context, device: Device, smsCommand: SmsCommand) {

        Log.d("command to send", smsCommand.toString())

        val message = smsCommand.smsText(device)

        val sentBroadcastIntent = Intent(context, SmsSentReceiver::class.java)

        // The type and index travel in the broadcast so that SmsSentReceiver can rebuild a
        // CommandSendResult for this exact command.
        val sendResult = smsCommand.sendResult()

        sentBroadcastIntent.putExtra(SmsSentReceiver.COMMAND_TYPE_EXTRA, sendResult.commandType.name)
        sentBroadcastIntent.putExtra(SmsSentReceiver.COMMAND_INDEX_EXTRA, sendResult.commandIndex)
        // FLAG_ONE_SHOT lets this PendingIntent be sent at most once. Each send takes its own
        // request code, so a send still waiting for its result keeps its own extras.
        val sentPendingIntent = PendingIntent.getBroadcast(context, requestCode++,
                sentBroadcastIntent, PendingIntent.FLAG_ONE_SHOT)

        // The number to text is chosen by activeSim (0 gives sim1, anything else sim2), which is
        // separate from simIndex, the value that picks the sending subscription below.
        val phone = if (device.activeSim == 0) device.sim1 else device.sim2

        // SubscriptionManager and per-subscription SmsManager instances exist only from API 22,
        // LOLLIPOP_MR1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            val smsManager = SmsManager.getDefault()
            smsManager.sendTextMessage(phone,
                    null,
                    message,
                    sentPendingIntent,
                    null)
        } else {

            // Send through the subscription of the device's SIM slot when it is available

            val activeSubscriptionInfoList = SubscriptionManager.from(context.applicationContext).activeSubscriptionInfoList

            // With two active subscriptions, a simIndex of 1 sends through the second one, while a
            // simIndex of 2 falls through to the default manager.
            if (activeSubscriptionInfoList != null && device.simIndex < activeSubscriptionInfoList.size) {

                val smsManager = SmsManager.getSmsManagerForSubscriptionId(activeSubscriptionInfoList[device.simIndex].subscriptionId)

                // The delivery intent is null, so only the sent status is reported back and no
                // delivery report is requested.
                smsManager.sendTextMessage(phone,
                        null,
                        message,
                        sentPendingIntent,
                        null)


            } else {

                val smsManager = SmsManager.getDefault()
                smsManager.sendTextMessage(phone,
                        null,
                        message,
                        sentPendingIntent,
                        null)

            }
        }

    }

}

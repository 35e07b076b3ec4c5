/*
 * Receives the broadcast the system sends when an outgoing SMS has been handed off or has failed.
 * It rebuilds the command type and index from the extras that SmsSender attached, and emits a
 * CommandSendResult to sendResultPublishSubject. The result counts as success only for
 * Activity.RESULT_OK.
 */
package ru.sc72.iksytal.sms

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import ru.sc72.iksytal.model.CommandSendResult
import ru.sc72.iksytal.model.SmsCommandType
import ru.sc72.iksytal.utils.fail

class SmsSentReceiver : BroadcastReceiver() {


    override fun onReceive(context: Context?, intent: Intent) {

        Log.d("SmsSentReceiver", "onReceive")


        // A missing type extra throws an AssertionError through fail(), and valueOf on the next
        // line throws if the name matches no SmsCommandType constant.
        val commandTypeName = intent.getStringExtra(COMMAND_TYPE_EXTRA) ?: fail()

        val commandType = SmsCommandType.valueOf(commandTypeName)
        // A missing index falls back to 0.
        val commandIndex = intent.getIntExtra(COMMAND_INDEX_EXTRA, 0)

        Log.d("command sent", commandType.name)

        // Every result code other than RESULT_OK, whatever the error, is reported as a failed
        // send.
        when (resultCode) {
            Activity.RESULT_OK -> {
                Log.d("SmsSentReceiver", "Success")
                sendResultPublishSubject.onNext(CommandSendResult(true, commandType, commandIndex))
            }
            else -> {
                Log.d("SmsSentReceiver", "fail")
                sendResultPublishSubject.onNext(CommandSendResult(false, commandType, commandIndex))
            }
        }
    }

    companion object {

        /**
         * SmsSender writes these extra names and this receiver reads them, so both sides must keep
         * using the same constants.
         */
        val COMMAND_TYPE_EXTRA = "command_type"
        val COMMAND_INDEX_EXTRA = "command_index"

    }
}

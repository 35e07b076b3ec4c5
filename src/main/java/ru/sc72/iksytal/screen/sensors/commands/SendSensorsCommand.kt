/*
 * Builds the SMS that sets which sensors are on from a flag array, where each true position
 * becomes its 1-based number. The same digit string is rebuilt for the command, for the expected
 * reply and for the match in isSuccess.
 */
package ru.sc72.iksytal.screen.sensors.commands

import ru.sc72.iksytal.model.CommandSendResult
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.model.SmsCommand
import ru.sc72.iksytal.model.SmsCommandType

class SendSensorsCommand(
    var values: Array<Boolean>
) : SmsCommand {
    override fun smsText(device: Device): String {
        var str = ""
        // For example, [true, false, true] gives "13", so the SMS is N38(13) followed by the
        // password.
        values.forEachIndexed { i, b -> if (b) str += (i + 1).toString() }
        // When no flag is set, the text carries "0" rather than empty brackets.
        if (str.isEmpty()) str = "0"
        return "N38($str)${device.password}"
    }

    override fun responseText(device: Device): String {
        var str = ""
        values.forEachIndexed { i, b -> if (b) str += (i + 1).toString() }
        if (str.isEmpty()) str = "0"
        return "systema KSYTAL-T-datchik SMS=$str"
    }

    override fun sendResult(): CommandSendResult =
        CommandSendResult(false, SmsCommandType.SENSORS, 1, 1, null)

    /**
     * Succeeds only when the reply content equals that digit string exactly.
     */
    fun isSuccess(response: Response): Boolean {
        var answer = ""
        values.forEachIndexed { i, b -> if (b) answer += (i + 1).toString() }
        if (answer.isEmpty()) answer = "0"
        return response.content == answer
    }
}

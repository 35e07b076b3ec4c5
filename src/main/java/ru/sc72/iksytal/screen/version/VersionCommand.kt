/*
 * Builds the SMS that asks a device for its firmware version and parses the reply into
 * device.version. The button state changes to SUCCESS only when parsing yields a number.
 */
package ru.sc72.iksytal.screen.version

import ru.sc72.iksytal.model.CommandSendResult
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.model.SmsCommand
import ru.sc72.iksytal.model.SmsCommandType
import ru.sc72.iksytal.widget.ButtonState

class VersionCommand : SmsCommand {

    var state: ButtonState = ButtonState.DEFAULT

    override fun smsText(device: Device): String {
        return "E042? ${device.password}"
    }

    override fun sendResult(): CommandSendResult = CommandSendResult(
        commandType = SmsCommandType.VERSION,
        commandIndex = 1
    )

    fun handleResponse(response: Response, device: Device) {
        if (response.content.length < 8) return
        val parts: List<String> = response.content.split(" ")
        if (parts.size < 3) return
        for (i in 0..2) {
            if (parts[i].length < 2) return
        }
        // Joins the first field, the first character of the second, a dot, the second character of
        // the second and the whole third field, so "12 34 56" gives "123.456". A non-numeric
        // result leaves both the version and the state untouched.
        val ver: Double? = (parts[0] + parts[1][0] + "." + parts[1][1] + parts[2]).toDoubleOrNull()
        ver?.let {
            device.version = it
            state = ButtonState.SUCCESS
        }
    }

    override fun responseText(device: Device): String =
            "E042=31 53 04 FF FF FF FF FF FF 31 51 43 FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF 18 00 01 FF 0B 03 06 FF 23 FF"
}

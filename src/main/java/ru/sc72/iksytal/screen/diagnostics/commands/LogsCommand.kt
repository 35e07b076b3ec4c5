/*
 * Asks the device for its log over SMS and turns the reply's ring buffer into a 15-entry array.
 * handleResponse fills logs, and state holds the button state.
 */
package ru.sc72.iksytal.screen.diagnostics.commands

import ru.sc72.iksytal.model.CommandSendResult
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.model.SmsCommand
import ru.sc72.iksytal.model.SmsCommandType
import ru.sc72.iksytal.widget.ButtonState

class LogsCommand : SmsCommand {
    override fun sendResult() = CommandSendResult(
        false,
        SmsCommandType.DIAGNOSTICS,
        1,
        1,
        null
    )

    override fun smsText(device: Device) = "E100? ${device.password}"

    var state: ButtonState = ButtonState.DEFAULT
    var logs = arrayOf<Int>()

    override fun minVersion(): Double = 314.0

    fun handleResponse(response: Response) {
        val values = response.content.split(" ")
        // The reply needs a position token plus 15 entries; a shorter reply leaves logs unchanged.
        if (values.size < 16) return

        val maxVal = values[0].toIntOrNull(16) ?: return

        val pos = (maxVal + 1) % 15 // first value is the ring buffer position
        val items = values.subList(1, 16)
        logs = Array(15, { 0 })

        for (i in 0 until 15) {
            // For example, the sample reply starts with 09, so pos is 10 and logs[0] is items[9] =
            // 0x01. Logs then read 01 to 0E, followed by 00.
            val index = (i + pos - 1 + 15) % 15 // normalize to 0 index
            logs[i] = items[index].toInt(16)
        }
    }

    override fun responseText(device: Device) = "E100=09 07 08 09 0A 0B 0C 0D 0E 00 01 02 03 04 05 06 FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF 04 01 FF 07 17 FF FF FF"
}

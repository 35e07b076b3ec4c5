/*
 * Builds and checks the SMS commands that read and write two border values. dayStart goes out
 * under E123 and nightStart under E124. smsText picks the message from the current state.
 * handleResponse accepts only replies whose index matches that state, stores or checks the hex
 * values, and returns state to DEFAULT. A reply with another index is ignored, and the command
 * keeps waiting.
 */
package ru.sc72.iksytal.screen.device_settings.commands

import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ButtonState

class CorrectionBordersCommand(type: SettingsCommandType) : SettingsCommand(type) {

    /**
     * Written as two hex digits by SEND, so 7 becomes "07".
     */
    var dayStart: Int? = null
    var nightStart: Int? = null

    override fun smsText(device: Device): String =
        when {
            // Only E123 is queried, but its reply carries both borders.
            state == CommandState.REQUEST -> "E123? ${device.password}"
            state == CommandState.SEND -> "E123=${"%02X".format(dayStart)} ${device.password}"
            // The DELETE state sends the night border as E124. It does not remove anything.
            state == CommandState.DELETE -> "E124=${"%02X".format(nightStart)} ${device.password}"
            else -> fail()
        }

    override fun responseText(device: Device): String =
        when {
            state == CommandState.REQUEST -> "E123=07 17 FF FF FF FF FF FF FF FF FF FF FF 31 51 43 31 53 04 14 03 00 00 00 00 00 00 00 00 31 00 FF FF FF FF FF FF FF FF FF"
            state == CommandState.SEND -> "E123=07 17 FF FF FF FF FF FF FF FF FF FF FF 31 51 43 31 53 04 14 03 00 00 00 00 00 00 00 00 31 00 FF FF FF FF FF FF FF FF FF"
            state == CommandState.DELETE -> "E124=17 FF FF FF FF FF FF FF FF FF FF FF 31 51 43 31 53 04 14 03 00 00 00 00 00 00 00 00 31 00 FF FF FF FF FF FF FF FF FF"
            else -> fail()
        }

    override fun handleResponse(response: Response) {
        if (state == CommandState.REQUEST && response.index == 0x123) {
            // For a reply "07 17 …", dayStart becomes 7 and nightStart becomes 0x17 = 23.
            val args = response.content.split(" ")
            val v1 = args.getOrNull(0)?.toIntOrNull(16)
            val v2 = args.getOrNull(1)?.toIntOrNull(16)
            // If either token fails to parse, state stays REQUEST and a later reply can still
            // complete it.
            if (v1 != null && v2 != null) {
                dayStart = v1
                nightStart = v2
                requestState = ButtonState.SUCCESS
                state = CommandState.DEFAULT
            }
        } else if (state == CommandState.SEND && response.index == 0x123) {
            val v1 = response.content.split(" ").getOrNull(0)?.toIntOrNull(16)
            // The echoed first token must equal what was sent. A token that cannot be parsed gives
            // null and therefore ERROR.
            sendState = if (v1 == dayStart) ButtonState.SUCCESS else ButtonState.ERROR
            state = CommandState.DEFAULT
        } else if (state == CommandState.DELETE && response.index == 0x124) {
            val v1 = response.content.split(" ").getOrNull(0)?.toIntOrNull(16)
            deleteState = if (v1 == nightStart) ButtonState.SUCCESS else ButtonState.ERROR
            state = CommandState.DEFAULT
        }
    }

    override fun minVersion(): Double = 314.0
}

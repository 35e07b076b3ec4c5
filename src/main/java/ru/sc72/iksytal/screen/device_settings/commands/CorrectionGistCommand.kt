/*
 * Reads three byte values with a single E03D query and writes one of them at a time. selectedIndex
 * chooses the write: 0, 1 and 2 map to keys E03D, E03E and E03F. handleResponse matches the reply
 * index against the same offset, so selectedIndex must not change between sending and handling.
 */
package ru.sc72.iksytal.screen.device_settings.commands

import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ButtonState

class CorrectionGistCommand(type: SettingsCommandType) : SettingsCommand(type) {

    /**
     * Stays all null until a REQUEST reply fills the three slots.
     */
    var tempValues: Array<Int?> = Array(3) { null }
    var selectedIndex: Int = 1

    override fun smsText(device: Device): String =
        if (state == CommandState.REQUEST) "E03D? ${device.password}"
        else if (state != CommandState.SEND) fail()
        else {
            val key = if (selectedIndex == 0) "E03D" else if (selectedIndex == 1) "E03E" else "E03F"
            // An empty slot is sent as 01.
            val value = tempValues[selectedIndex] ?: 1
            "$key=${"%02X".format(value)} ${device.password}"
        }

    override fun responseText(device: Device): String =
        if (state == CommandState.REQUEST) "E03D=01 01 01 00 FF 31 53 04 FF FF FF FF FF FF 31 51 43 FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF 14 16 1D FF 0B"
        else if (state != CommandState.SEND) fail()
        else {
            val key = if (selectedIndex == 0) "E03D" else if (selectedIndex == 1) "E03E" else "E03F"
            "$key=01 01 01 00 FF 31 53 04 FF FF FF FF FF FF 31 51 43 FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF 14 16 1D FF 0B"
        }

    override fun handleResponse(response: Response) {
        // All three tokens must parse. Otherwise state stays REQUEST and later replies are still
        // accepted.
        if (state == CommandState.REQUEST && response.index == 0x3D) {
            val args = response.content.split(" ")
            val v1 = args.getOrNull(0)?.toIntOrNull(16)
            val v2 = args.getOrNull(1)?.toIntOrNull(16)
            val v3 = args.getOrNull(2)?.toIntOrNull(16)
            if (v1 != null && v2 != null && v3 != null) {
                tempValues = arrayOf(v1, v2, v3)
                requestState = ButtonState.SUCCESS
                state = CommandState.DEFAULT
            }
        } else if (state == CommandState.SEND && response.index == 0x3D + selectedIndex) {
            val v1 = response.content.split(" ").getOrNull(0)?.toIntOrNull(16)
            // Compared with the stored slot, not with the 01 fallback, so a null slot yields
            // ERROR.
            sendState = if (v1 == tempValues[selectedIndex]) ButtonState.SUCCESS else ButtonState.ERROR
            state = CommandState.DEFAULT
        }
    }

    override fun minVersion(): Double = 315.21
}

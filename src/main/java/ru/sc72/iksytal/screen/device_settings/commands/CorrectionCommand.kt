/*
 * Reads and writes one signed correction value through the E075 SMS command. Outgoing values are
 * encoded as one unsigned hex byte. Replies are decoded back to signed before value is stored or
 * compared.
 */
package ru.sc72.iksytal.screen.device_settings.commands

import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ButtonState

class CorrectionCommand(type: SettingsCommandType) : SettingsCommand(type) {

    var value: Int? = null

    /**
     * Any state other than REQUEST sends value and fails if it is null. For example, -3 becomes
     * 253, which is sent as "FD".
     */
    override fun smsText(device: Device): String =
        if (state == CommandState.REQUEST) "E075? ${device.password}"
        else {
            val intValue = value ?: fail()
            // Negative values are sent as an unsigned byte
            val unsigned = if (intValue < 0) intValue + 256 else intValue
            "E075=${"%02X".format(unsigned)} ${device.password}"
        }

    override fun handleResponse(response: Response) {
        if (state == CommandState.DEFAULT) return

        // split always returns at least one element. A first token that is not hex makes the
        // method return with state unchanged.
        val rawValue = response.content.split(" ")[0].toIntOrNull(16) ?: return
        // Interpret the received byte as signed
        val v = if (rawValue > 0x7F) -((rawValue.inv() and 0xFF) + 1) else rawValue

        if (state == CommandState.REQUEST) {
            value = v
            requestState = ButtonState.SUCCESS
        } else if (state == CommandState.SEND) {
            sendState = (
                if (value != null && v == value) ButtonState.SUCCESS
                else ButtonState.ERROR
            )
        }

        // Any other state, such as DELETE, still ends here back in DEFAULT.
        state = CommandState.DEFAULT
    }

    override fun minVersion(): Double = 314.0

    override fun responseText(device: Device): String =
        "E075=00 20 0A FF FF FF FF FF FF FF FF 73 79 73 74 65 6D 61 20 4B 53 59 54 41 4C 2D 00 FF FF FF FF FF FF FF FF FF FF FF FF FF"
}

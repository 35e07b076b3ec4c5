/*
 * Asks the device for its voltages with a "U?" SMS that carries its password, from version 314.
 * responseText returns a fixed reply listing U01 to U04 and Upr.
 */
package ru.sc72.iksytal.screen.diagnostics.commands

import ru.sc72.iksytal.model.CommandSendResult
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.SmsCommand
import ru.sc72.iksytal.model.SmsCommandType
import ru.sc72.iksytal.widget.ButtonState

class VoltageCommand(var value: String) : SmsCommand {

    var state: ButtonState = ButtonState.DEFAULT

    override fun smsText(device: Device) = "U? ${device.password}"

    override fun sendResult() = CommandSendResult(
        false,
        SmsCommandType.DIAGNOSTICS,
        0,
        5,
        null
    )

    override fun minVersion(): Double = 314.0

    override fun responseText(device: Device) = "U01=7,0V;0\nU02=14,0V;0\nU03=14,1V;0\nU04=14,1V;0\nUpr=0,0V;0"
}

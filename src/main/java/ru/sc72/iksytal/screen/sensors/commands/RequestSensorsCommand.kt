/*
 * Describes the SMS query that asks a device for its sensor settings, the reply expected back and
 * a send result of kind SENSORS.
 */
package ru.sc72.iksytal.screen.sensors.commands

import ru.sc72.iksytal.model.CommandSendResult
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.SmsCommand
import ru.sc72.iksytal.model.SmsCommandType

class RequestSensorsCommand : SmsCommand {
    override fun smsText(device: Device): String =
        "N38? ${device.password}"

    /**
     * The expected SMS value is 2 when isTModel() holds and 0 otherwise.
     */
    override fun responseText(device: Device): String =
        "systema KSYTAL-T-datchik SMS=${if (device.isTModel()) 2 else 0}"

    override fun sendResult(): CommandSendResult =
        CommandSendResult(false, SmsCommandType.SENSORS, 0, 5, null)
}

/*
 * Describes one temperature limit SMS command, built from a zero-based sensor index, a value and
 * an H/L flag, with the device password appended.
 */
package ru.sc72.iksytal.screen.sensor_limit

import ru.sc72.iksytal.model.CommandSendResult
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.SmsCommand
import ru.sc72.iksytal.model.SmsCommandType

class SensorLimitsCommand(
        val index: Int?,
        val value: Int,
        val isHValue: Boolean
) : SmsCommand {

    override fun sendResult(): CommandSendResult {
        return CommandSendResult(false, SmsCommandType.SENSOR_LIMITS, 0, 5, null)
    }

    override fun smsText(device: Device): String {
        // Converts the zero-based index to the one-based number in the text, so index 2 gives "3".
        // A null index leaves the number out.
        val idx = (index?.plus(1))?.toString() ?: ""
        //Temp.H3=-45 00000
        return "Temp.${if (isHValue) "H" else "L"}${idx}=${value} ${device.password}"
    }

    /**
     * Returns a fixed sample reply, whatever device is passed.
     */
    override fun responseText(device: Device): String {
        return """
            systema KSYTAL-
            Temp.H1=-06
            Temp.L1=+30
            Temp.R1=+00/+00
            Temp.R2=+23/+25
            Temp.R3=+00/+00
            """.trimIndent()
    }
}

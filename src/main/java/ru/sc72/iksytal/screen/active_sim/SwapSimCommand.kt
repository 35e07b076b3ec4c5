/*
 * Builds the SMS that swaps a device's SIM: the text is "Sim" followed by the device password, the
 * send result is tagged SWAP_SIM, and the response text is empty.
 */
package ru.sc72.iksytal.screen.active_sim

import ru.sc72.iksytal.model.CommandSendResult
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.SmsCommand
import ru.sc72.iksytal.model.SmsCommandType

class SwapSimCommand : SmsCommand {
    override fun smsText(device: Device) = "Sim ${device.password}"

    override fun sendResult() = CommandSendResult(commandType = SmsCommandType.SWAP_SIM)

    override fun responseText(device: Device) = ""
}

/*
 * Builds the SMS that asks a device for its model and turns the reply into a DeviceModel. The
 * command owns its button state, and handleResponse sets SUCCESS only after it recognises a model.
 * The adapter reads that state to draw its request button.
 */
package ru.sc72.iksytal.screen.version

import ru.sc72.iksytal.model.CommandSendResult
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.DeviceModel
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.model.SmsCommand
import ru.sc72.iksytal.model.SmsCommandType
import ru.sc72.iksytal.widget.ButtonState

class ModelCommand : SmsCommand {

    var state: ButtonState = ButtonState.DEFAULT

    override fun smsText(device: Device): String {
        // The request text is a fixed prefix followed by the device password.
        return "E120? ${device.password}"
    }

    override fun sendResult(): CommandSendResult = CommandSendResult(
        commandType = SmsCommandType.VERSION
    )

    /**
     * Responses with under 5 characters or fewer than two space-separated fields are ignored. An
     * unknown first field, or an unknown second field under a known one, also returns before
     * SUCCESS.
     */
    fun handleResponse(response: Response, device: Device) {
        if (response.content.length < 5) return
        val parts = response.content.split(" ")
        if (parts.size < 2) return
        // The first field picks the model family and the second picks the variant. For example,
        // content starting "08 02" sets GSM_8T, while "08 03" returns without changing the model
        // or the state.
        when (parts[0]) {
            "04" -> when (parts[1]) {
                "01" ->
                    device.model = DeviceModel.GSM_4
                "02" ->
                    device.model = DeviceModel.GSM_4T
                else -> return
            }
            "08" -> when (parts[1]) {
                "01" ->
                    device.model = DeviceModel.GSM_8
                "02" ->
                    device.model = DeviceModel.GSM_8T
                else -> return
            }
            "12" -> when (parts[1]) {
                "01" ->
                    device.model = DeviceModel.GSM_12
                "02" ->
                    device.model = DeviceModel.GSM_12T
                else -> return
            }
            else -> return
        }
        state = ButtonState.SUCCESS
    }

    /**
     * Returns the same fixed reply string whatever device is passed in.
     */
    override fun responseText(device: Device): String =
            "E120=04 01 FF 07 17 FF FF FF FF FF FF FF FF FF FF FF 31 51 43 31 53 04 14 03 00 00 00 00 00 00 00 00 31 00 FF FF FF FF FF FF"
}

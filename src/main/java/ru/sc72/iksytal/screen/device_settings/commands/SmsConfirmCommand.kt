/*
 * Sends one of two on/off SMS settings: cell 34 when isSet is true and cell 35 otherwise.
 * Selection index 0 is encoded as "1" and any other index as "0". Replies are routed by their
 * index to the matching button state.
 */
package ru.sc72.iksytal.screen.device_settings.commands

import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.widget.ButtonState

class SmsConfirmCommand(type: SettingsCommandType) : SettingsCommand(type) {
    var selectedIndex1 = 1
    var selectedIndex2 = 1
    var send1State = ButtonState.DEFAULT
    var send2State = ButtonState.DEFAULT
    var isSet = true

    override fun smsText(device: Device): String {
        // With isSet true and selectedIndex1 0, this gives "N34(1)" followed by the password.
        return if (isSet) "N34(${if (selectedIndex1 == 0) "1" else "0"})${device.password}"
        else "N35(${if (selectedIndex2 == 0) "1" else "0"})${device.password}"
    }

    override fun responseText(device: Device): String {
        return if (isSet) "SMS postanovka=${if (selectedIndex1 == 0) "1" else "0"}"
        else "SMS snjatie=${if (selectedIndex2 == 0) "1" else "0"}"
    }

    override fun handleResponse(response: Response) {
        // A reply with any other index changes neither state.
        if (response.index == 34) {
            send1State =
                if ((if (selectedIndex1 == 0) "1" else "0") == response.content) ButtonState.SUCCESS else ButtonState.ERROR
        }
        else if (response.index == 35) {
            send2State =
                if ((if (selectedIndex2 == 0) "1" else "0") == response.content) ButtonState.SUCCESS else ButtonState.ERROR
        }
    }
}

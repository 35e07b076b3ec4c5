/*
 * Reads or writes one level through a single cell. state chooses between the query text and the
 * set text. selectedLevel counts from 0 while the device value counts from 1. handleResponse
 * stores a value it reads or checks a value it wrote, then returns state to DEFAULT in every case.
 */
package ru.sc72.iksytal.screen.device_settings.commands

import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ButtonState

class SensitivityCommand(type: SettingsCommandType) : SettingsCommand(type) {
    /**
     * Index 9 means the device value 10.
     */
    var selectedLevel = 9

    override fun smsText(device: Device): String {
        return when (state) {
            // Only REQUEST and SEND are handled, and any other state goes to fail().
            CommandState.REQUEST -> "N49? " + device.password
            // selectedLevel 4 sends "N49(5)" followed by the password.
            CommandState.SEND -> "N49(" + (selectedLevel + 1) + ")" + device.password
            else -> fail()
        }
    }

    override fun responseText(device: Device): String {
        return when (state) {
            CommandState.REQUEST -> "Mikrofon=2"
            CommandState.SEND -> "Mikrofon=" + (selectedLevel + 1)
            else -> fail()
        }
    }

    override fun handleResponse(response: Response) {
        if (state == CommandState.REQUEST) {
            // A reply of "7" sets selectedLevel to 6 and marks the request as a success. A
            // non-numeric reply puts the request button back to DEFAULT instead of ERROR.
            val i = response.content.toIntOrNull()
            if (i != null) {
                selectedLevel = i - 1
                requestState = ButtonState.SUCCESS
            } else {
                requestState = ButtonState.DEFAULT
            }
        } else if (state == CommandState.SEND) {
            val i = response.content.toIntOrNull()
            // A write succeeds only when the reply echoes the value that was sent. A different
            // number or a non-number gives ERROR.
            sendState = if (i != null) {
                if (i == selectedLevel + 1) ButtonState.SUCCESS else ButtonState.ERROR
            } else {
                ButtonState.ERROR
            }
        }
        // This runs for every state, including ones where neither branch above ran.
        state = CommandState.DEFAULT
    }
}

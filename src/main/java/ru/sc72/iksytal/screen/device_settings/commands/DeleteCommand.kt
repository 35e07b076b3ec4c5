/*
 * Sends one of two delete SMS commands. DEL_SENSORS selects "Del T" and every other type selects
 * "Del B".
 */
package ru.sc72.iksytal.screen.device_settings.commands

import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.widget.ButtonState

class DeleteCommand(type: SettingsCommandType) : SettingsCommand(type) {

    override fun smsText(device: Device): String =
        (if (type == SettingsCommandType.DEL_SENSORS) "Del T " else "Del B ") + device.password

    override fun responseText(device: Device): String =
        if (type == SettingsCommandType.DEL_SENSORS) "Termodatchiki udaleny"
        else "Bloki udaleny"

    override fun handleResponse(response: Response) {
        // Any reply while a command is pending marks the delete as successful. Its content is not
        // checked.
        if (state == CommandState.DEFAULT) return

        deleteState = ButtonState.SUCCESS
        state = CommandState.DEFAULT
    }
}

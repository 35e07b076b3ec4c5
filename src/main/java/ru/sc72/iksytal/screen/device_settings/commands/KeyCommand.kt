/*
 * Adds or deletes the key in one device cell, depending on whether the type is ADD_KEY or DEL_KEY.
 * smsText and responseText both come from selectedIndex. handleResponse accepts a reply only for
 * cell selectedIndex + 40 while the matching state is active, then sets the result button and
 * returns state to DEFAULT.
 */
package ru.sc72.iksytal.screen.device_settings.commands

import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.widget.ButtonState

class KeyCommand(type: SettingsCommandType) : SettingsCommand(type) {
    var selectedIndex = 0

    // Key cells on the device are numbered starting from 40.
    override fun smsText(device: Device): String {
        // The flag is 0 for DEL_KEY and 1 otherwise, so ADD_KEY with selectedIndex 2 sends
        // "N42(1)" followed by the password.
        val n = if (type == SettingsCommandType.DEL_KEY) 0 else 1
        return "N" + (selectedIndex + 40) + "(" + n + ")" + device.password
    }

    override fun responseText(device: Device): String {
        val n = if (type == SettingsCommandType.DEL_KEY) 0 else 1
        // The expected reply counts from 1, so selectedIndex 2 with ADD_KEY expects "Kluch3=1".
        return "Kluch" + (selectedIndex + 1) + "=" + n
    }

    override fun handleResponse(response: Response) {
        // Replies for other cells, or replies that come while another state is active, are ignored
        // and leave state unchanged. A delete succeeds only when the content is "0".
        if (type == SettingsCommandType.DEL_KEY && state == CommandState.DELETE && response.index == selectedIndex + 40) {
            deleteState = if (response.content == "0") ButtonState.SUCCESS else ButtonState.ERROR
            state = CommandState.DEFAULT
        } else if (type == SettingsCommandType.ADD_KEY && state == CommandState.SEND && response.index == selectedIndex + 40) {
            // An add succeeds only when the content is "1". Any other content shows ERROR.
            sendState = if (response.content == "1") ButtonState.SUCCESS else ButtonState.ERROR
            state = CommandState.DEFAULT
        }
    }
}

/*
 * SMS command that changes a device password. It builds the outgoing text from the new and the
 * current password, and the expected reply text from the new one, and tags its send result as
 * EDIT_PASSWORD. state mirrors the send button, and handleResponse moves it from WAIT to SUCCESS
 * or ERROR by comparing the reply content with the new password.
 */
package ru.sc72.iksytal.screen.password_edit

import ru.sc72.iksytal.model.CommandSendResult
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.model.SmsCommand
import ru.sc72.iksytal.model.SmsCommandType
import ru.sc72.iksytal.widget.ButtonState

class EditPasswordCommand(var password: String) : SmsCommand {
    var state: ButtonState = ButtonState.DEFAULT

    /**
     * The new password goes in parentheses, followed by the device's current password.
     */
    override fun smsText(device: Device): String {
        return "N32($password)${device.password}"
    }

    override fun responseText(device: Device): String {
        return "systema KSYTAL-Parol=$password"
    }

    override fun sendResult(): CommandSendResult {
        return CommandSendResult(
            commandType = SmsCommandType.EDIT_PASSWORD
        )
    }

    fun handleResponse(response: Response) {
        // Replies that arrive outside WAIT are ignored, so a late or repeated reply cannot
        // overwrite a SUCCESS or ERROR already set.
        if (state == ButtonState.WAIT) {
            if (response.content == password) {
                state = ButtonState.SUCCESS
            } else {
                state = ButtonState.ERROR
            }
        }
    }
}

/*
 * Free-text command: the typed text becomes the SMS body exactly as entered, and the user chooses
 * whether the stored command needs a password.
 */
package ru.sc72.iksytal.screen.add_command.commands

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Command
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.ValidationResult
import ru.sc72.iksytal.model.errorValidationResult
import ru.sc72.iksytal.model.successValidationResult

class CustomCommand(type: ManageCommandType) : ManageCommand(type) {
    var text = ""
    /**
     * Defaults to true and is passed to passwordNeeded (1 or 0).
     */
    var isPasswordNeeded = true

    /**
     * Only empty text fails; whitespace-only text counts as non-empty and passes.
     */
    override fun isValid(): ValidationResult {
        return if (text.isNotEmpty()) {
            successValidationResult()
        } else {
            errorValidationResult(R.string.add_command_custom_error)
        }
    }

    override fun command(device: Device) = Command(
        name = name,
        smsText = text,
        deviceId = device.id,
        passwordNeeded = if (isPasswordNeeded) 1 else 0,
    )
}

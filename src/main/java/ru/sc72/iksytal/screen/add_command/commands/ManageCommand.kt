/*
 * Base command: it holds the user-given name and type, returns a minimum device version per type,
 * and maps simple types to fixed SMS texts; subclasses override these to add fields and
 * validation.
 */
package ru.sc72.iksytal.screen.add_command.commands

import ru.sc72.iksytal.model.Command
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.ValidationResult
import ru.sc72.iksytal.model.successValidationResult
import ru.sc72.iksytal.utils.fail

open class ManageCommand(val type: ManageCommandType) {
    var name = ""

    /**
     * Types not listed have no version limit (0.0).
     */
    open fun minVersion() = when (type) {
        ManageCommandType.REQUEST_TEMP -> 315.2
        ManageCommandType.REQUEST_VOLTAGE -> 314.0
        else -> 0.0
    }

    /**
     * Simple commands have no inputs, so they are always valid.
     */
    open fun isValid(): ValidationResult = successValidationResult()

    open fun command(device: Device) = Command(
        name = name,
        smsText = when (type) {
            ManageCommandType.LISTENING -> "Mikrofon"
            ManageCommandType.CONTROL_SETTING -> "Ust control"
            ManageCommandType.CONTROL_REMOVAL -> "Otkl control"
            ManageCommandType.REQUEST_TEMP -> "T?"
            ManageCommandType.REQUEST_VOLTAGE -> "U?"
            else -> fail()
        },
        deviceId = device.id,
    )
}

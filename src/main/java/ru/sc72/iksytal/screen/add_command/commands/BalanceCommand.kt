/*
 * Balance request whose option 1 adds a user code, which must be non-empty and is sent only when
 * the device version allows it.
 */
package ru.sc72.iksytal.screen.add_command.commands

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Command
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.ValidationResult
import ru.sc72.iksytal.model.errorValidationResult
import ru.sc72.iksytal.model.successValidationResult

class BalanceCommand(type: ManageCommandType) : ManageCommand(type) {
    var selectedIndex = 0
    var code = ""

    override fun isValid(): ValidationResult {
        return if (selectedIndex != 1 || code.isNotEmpty()) {
            successValidationResult()
        } else {
            errorValidationResult(R.string.add_command_error)
        }
    }

    /**
     * Example: option 1 with code "100" gives "Balans(100)" on a 315.2 device, but plain "Balans"
     * on an older one.
     */
    override fun command(device: Device) = Command(
        name = name,
        smsText = if (device.version >= 315.2 && selectedIndex == 1) "Balans($code)" else "Balans",
        deviceId = device.id,
    )
}

/*
 * Block report request: the user types a block number, isValid checks it, and command places it
 * into the SMS text.
 */
package ru.sc72.iksytal.screen.add_command.commands

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Command
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.ValidationResult
import ru.sc72.iksytal.model.errorValidationResult
import ru.sc72.iksytal.model.successValidationResult

class BlockReportCommand(type: ManageCommandType) : ManageCommand(type) {
    var blockNumber = ""

    override fun isValid(): ValidationResult {
        val number = blockNumber.toIntOrNull()
        // toIntOrNull returns null for empty or non-numeric input, so such text fails here instead
        // of throwing.
        return if (number != null && number in 1..99) {
            successValidationResult()
        } else {
            errorValidationResult(R.string.add_command_block_num_error)
        }
    }

    /**
     * The raw string is sent, not the parsed number, so "07" passes validation as 7 and is sent as
     * "Kak dela07?".
     */
    override fun command(device: Device) = Command(
        name = name,
        smsText = "Kak dela$blockNumber?",
        deviceId = device.id,
    )
}

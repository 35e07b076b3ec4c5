/*
 * Relay switch command: one selector picks relay alone or block plus relay, the other picks timed
 * on, plain on or off.
 */
package ru.sc72.iksytal.screen.add_command.commands

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Command
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.ValidationResult
import ru.sc72.iksytal.model.errorValidationResult
import ru.sc72.iksytal.model.successValidationResult

class ManageRelayCommand(type: ManageCommandType) : ManageCommand(type) {
    var spinner1Index = 0
    var spinner2Index = 0
    var relayNumber = ""
    var blockNumber = ""
    var time = ""

    /**
     * Checks run in order and return the first error. The relay number is always required. The
     * block number and time are checked only when their selector is at index 1.
     */
    override fun isValid(): ValidationResult {
        val number = relayNumber.toIntOrNull()
        if (number == null || number !in 1..99) return errorValidationResult(R.string.add_command_relay_num_error)

        if (spinner1Index == 1) {
            val block = blockNumber.toIntOrNull()
            if (block == null || block !in 1..99) {
                return errorValidationResult(R.string.add_command_relay_block_error)
            }
        }

        if (spinner2Index == 1) {
            val timeValue = time.toIntOrNull()
            if (timeValue == null || timeValue !in 1..99) {
                return errorValidationResult(R.string.add_command_relay_time_error)
            }
        }

        return successValidationResult()
    }

    override fun command(device: Device): Command {
        // Index 2 of the second selector means off; any other index means on.
        var cmd = if (spinner2Index == 2) {
            "Otkl rele"
        } else {
            "Vkl rele"
        }
        // The block digits are joined to the relay digits with no separator. Example: block "3"
        // and relay "12" give "312".
        cmd += if (spinner1Index == 0) {
            " $relayNumber"
        } else {
            " $blockNumber$relayNumber"
        }
        // Example: first selector 1, block "3", relay "12", second selector 1, time "5" gives "Vkl
        // rele 312 5".
        if (spinner2Index == 1) {
            cmd += " $time"
        }
        return Command(
            name = name,
            smsText = cmd,
            deviceId = device.id,
        )
    }
}

/*
 * Builds an SMS command that writes a string of digits to a numbered block. values starts as the
 * digits of the first default profile string, and the user supplies blockNumber. isSendValid
 * allows sending only for a block number from 1 to 99. handleResponse marks the send as success or
 * error once a reply for that same block arrives.
 */
package ru.sc72.iksytal.screen.device_settings.commands

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.model.ValidationResult
import ru.sc72.iksytal.model.errorValidationResult
import ru.sc72.iksytal.model.successValidationResult
import ru.sc72.iksytal.widget.ButtonState

class ActivityProfileCommand(type: SettingsCommandType, device: Device) : SettingsCommand(type) {
    val defaultV8Values = device.activityProfileBlocksDefault(0)
    val defaultV16Values = device.activityProfileBlocksDefault(1)
    /**
     * Each character of the default string becomes one Int, so "0110" gives [0, 1, 1, 0]; any
     * non-digit character makes toInt throw.
     */
    var values = defaultV8Values.toCharArray().map { it.toString().toInt() }.toTypedArray()
    var selectedModel: Int = 0
    var blockNumber = ""

    override fun isSendValid(): ValidationResult = run {
        val number = blockNumber.toIntOrNull()
        if (number == null || number > 99 || number < 1) {
            errorValidationResult(R.string.device_settings_activity_profile_blocks_number_error)
        } else {
            successValidationResult()
        }
    }
    /**
     * For blockNumber "5" and values [1, 0, 1] this gives "B5=101 " plus the password;
     * responseText is the same text without the password.
     */
    override fun smsText(device: Device) = "B$blockNumber=${values.joinToString("")} ${device.password}"
    override fun responseText(device: Device) = "B$blockNumber=${values.joinToString("")}"
    override fun handleResponse(response: Response) {
        // A reply counts only while a send is pending and only if its index equals the parsed
        // block number; the content must then equal the joined digits exactly.
        if (state == CommandState.SEND && response.index == blockNumber.toIntOrNull()) {
            sendState = if (values.joinToString("") == response.content) {
                ButtonState.SUCCESS
            } else {
                ButtonState.ERROR
            }
            state = CommandState.DEFAULT
        }
    }
}

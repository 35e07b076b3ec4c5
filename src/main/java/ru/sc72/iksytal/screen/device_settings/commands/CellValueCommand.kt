/*
 * Sends one text value to one of two numbered cells: cell 31 for DELAY, and cell 48 for any other
 * type, where the value is a balance code. isSendValid checks the value before it is sent. While a
 * send is pending, handleResponse marks success only when the reply content equals the value
 * exactly, then resets state to DEFAULT.
 */
package ru.sc72.iksytal.screen.device_settings.commands

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.model.ValidationResult
import ru.sc72.iksytal.model.errorValidationResult
import ru.sc72.iksytal.model.successValidationResult
import ru.sc72.iksytal.widget.ButtonState

class CellValueCommand(type: SettingsCommandType, device: Device) : SettingsCommand(type) {
    val cellNumber: Int = if (type == SettingsCommandType.DELAY) {
        31
    } else {
        48
    }
    var value: String = ""
    /**
     * Worked out once from the device version at construction; devices below 315.02 get the extra
     * '#' rules in isSendValid.
     */
    val isCodeValidationRequired = device.version < 315.02

    /**
     * DELAY needs a whole number from 1 to 99. Other types need a non-empty value, and on older
     * devices that value must not start with '#' and may hold at most one '#', so "*100#" passes
     * while "#100#" and "*1#2#" fail.
     */
    override fun isSendValid(): ValidationResult = run {
        if (type == SettingsCommandType.DELAY) {
            val delay = value.toIntOrNull()
            if (delay == null || delay < 1 || delay > 99) {
                return errorValidationResult(R.string.device_settings_delay_input_error)
            }
            return successValidationResult()
        } else if (value.isEmpty()) {
            return errorValidationResult(R.string.device_settings_balance_code_empty_error)
        } else if (isCodeValidationRequired) {
            if (value.startsWith("#")) {
                return errorValidationResult(R.string.device_settings_balance_code_error)
            }
            var counter = 0
            for (i in value.indices) if (value[i] == '#') counter++
            if (counter > 1) {
                return errorValidationResult(R.string.device_settings_balance_code_error)
            }
        }
        successValidationResult()
    }

    /**
     * For DELAY with value "10" this gives "N31(10)" with the password joined directly after it.
     */
    override fun smsText(device: Device): String = "N$cellNumber($value)${device.password}"
    override fun responseText(device: Device) = if (type == SettingsCommandType.DELAY) {
        "Zaderjka=$value"
    } else {
        "Balans=$value"
    }
    override fun handleResponse(response: Response) {
        if (state != CommandState.SEND) return
        sendState = if (response.content == value) ButtonState.SUCCESS else ButtonState.ERROR
        state = CommandState.DEFAULT
    }
}

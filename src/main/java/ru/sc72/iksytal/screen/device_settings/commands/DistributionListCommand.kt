/*
 * Manages one subscriber slot of a phone list. SMS_DIST_LIST uses slot numbers offset by 10 and
 * the other type uses an offset of 20. The validators require a selected subscriber before any
 * action, and a valid phone as well before sending. smsText encodes the action from the state.
 * handleResponse copies, compares or clears phone based on the reply.
 */
package ru.sc72.iksytal.screen.device_settings.commands

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.model.ValidationResult
import ru.sc72.iksytal.model.errorValidationResult
import ru.sc72.iksytal.model.isValidPhone
import ru.sc72.iksytal.model.successValidationResult
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ButtonState

class DistributionListCommand(type: SettingsCommandType) : SettingsCommand(type) {

    val isSmsDist = type == SettingsCommandType.SMS_DIST_LIST
    var selectedSubsciber: Int? = null
    /**
     * Starts as "+7" and returns to it after a confirmed delete.
     */
    var phone = "+7"

    override fun isRequestValid(): ValidationResult =
        if (selectedSubsciber == null) errorValidationResult(R.string.device_settings_sms_dist_error_not_selected)
        else successValidationResult()

    override fun isSendValid(): ValidationResult =
        when {
            selectedSubsciber == null -> errorValidationResult(R.string.device_settings_sms_dist_error_not_selected)
            !isValidPhone(phone) -> errorValidationResult(R.string.error_phone)
            else -> successValidationResult()
        }

    override fun isDeleteValid(): ValidationResult = isRequestValid()

    override fun smsText(device: Device): String {
        // For subscriber 3, the SMS list gives N13 and the other list gives N23.
        val value = (selectedSubsciber ?: fail()) + if (isSmsDist) 10 else 20
        return when {
            state == CommandState.REQUEST -> "N$value? ${device.password}"
            // No space separates the closing bracket from the password here, unlike the query
            // form.
            state == CommandState.SEND -> "N$value($phone)${device.password}"
            // Deleting writes a masked number into the slot. handleResponse expects exactly this
            // placeholder back.
            state == CommandState.DELETE -> "N$value(+7**********)${device.password}"
            else -> fail()
        }
    }

    override fun responseText(device: Device): String {
        if (selectedSubsciber == null) fail()
        val value = if (isSmsDist) selectedSubsciber!! + 10 else selectedSubsciber!! + 20
        val ph = when {
            state == CommandState.REQUEST -> "+75550000000"
            state == CommandState.SEND -> phone
            state == CommandState.DELETE -> "+7**********"
            else -> fail()
        }
        // For subscriber 3 this gives "KSYTAL-03" for SMS (13 - 10) and "KSYTAL-13" for the other
        // list (23 - 10).
        return if (isSmsDist) "systema KSYTAL-0${value - 10} SMS=$ph"
        else "systema KSYTAL-${value - 10} DOZVON=$ph"
    }

    override fun handleResponse(response: Response) {
        if (state == CommandState.REQUEST) {
            // Reply content replaces phone as is, without validation.
            phone = response.content
            requestState = ButtonState.SUCCESS
        } else if (state == CommandState.SEND) {
            sendState = if (phone == response.content) ButtonState.SUCCESS else ButtonState.ERROR
        } else if (state == CommandState.DELETE) {
            if (response.content == "+7**********") {
                deleteState = ButtonState.SUCCESS
                phone = "+7"
            } else {
                deleteState = ButtonState.ERROR
            }
        }
        // Reached in every state, including DEFAULT, so any reply clears a pending action.
        state = CommandState.DEFAULT
    }
}

/*
 * Base for every settings command: it holds the type, the current state and the three button
 * states (request, send, delete). Setting state to a non-DEFAULT value marks its button WAIT and
 * clears the others. Subclasses then set the result button in handleResponse and return state to
 * DEFAULT. The validation hooks accept by default, and the base smsText and responseText go to
 * fail().
 */
package ru.sc72.iksytal.screen.device_settings.commands

import ru.sc72.iksytal.model.CommandSendResult
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.model.SmsCommand
import ru.sc72.iksytal.model.SmsCommandType
import ru.sc72.iksytal.model.ValidationResult
import ru.sc72.iksytal.model.successValidationResult
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ButtonState

open class SettingsCommand(val type: SettingsCommandType) : SmsCommand {
    // Any non-default state puts its own button into waiting and resets the other buttons.
    var state = CommandState.DEFAULT
        set(value) {
            field = value
            if (value != CommandState.DEFAULT) {
                requestState = if (value == CommandState.REQUEST) ButtonState.WAIT else ButtonState.DEFAULT
                sendState = if (value == CommandState.SEND) ButtonState.WAIT else ButtonState.DEFAULT
                deleteState = if (value == CommandState.DELETE) ButtonState.WAIT else ButtonState.DEFAULT
            }
        }

    var requestState = ButtonState.DEFAULT
    var sendState = ButtonState.DEFAULT
    var deleteState = ButtonState.DEFAULT

    open fun isRequestValid(): ValidationResult = successValidationResult()
    open fun isSendValid(): ValidationResult = successValidationResult()
    open fun isDeleteValid(): ValidationResult = successValidationResult()

    /**
     * Only the two wireless add types carry a minimum version. Every other type returns 0.0.
     */
    override fun minVersion(): Double {
        return when (type) {
            SettingsCommandType.ADD_WIRELESS_SENSOR -> 315.2
            SettingsCommandType.ADD_WIRELESS_BLOCK -> 315.4
            else -> 0.0
        }
    }

    override fun smsText(device: Device): String = fail("should be overriden")

    override fun responseText(device: Device): String = fail("should be overriden")

    override fun sendResult(): CommandSendResult {
        // The type's ordinal goes into the result, so reordering SettingsCommandType changes this
        // value.
        return CommandSendResult(false, SmsCommandType.SETTINGS, type.ordinal, 1, null)
    }

    /**
     * Clears all three buttons without changing state.
     */
    fun resetButtons() {
        requestState = ButtonState.DEFAULT
        sendState = ButtonState.DEFAULT
        deleteState = ButtonState.DEFAULT
    }

    /**
     * Replies are ignored unless a subclass overrides this.
     */
    open fun handleResponse(response: Response) {}
}

/*
 * Describes the SMS that asks a device for its relay terms, with a send result of kind TERMS and a
 * mutable button state.
 */
package ru.sc72.iksytal.screen.terms_setup

import ru.sc72.iksytal.model.CommandSendResult
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.SmsCommand
import ru.sc72.iksytal.model.SmsCommandType
import ru.sc72.iksytal.widget.ButtonState

class TermsRequestCommand : SmsCommand {

    var state = ButtonState.DEFAULT

    override fun smsText(device: Device): String =
        "N37? ${device.password}"

    /**
     * Joins device.terms with no separator, so [1, 0, 2] gives rele=102.
     */
    override fun responseText(device: Device): String =
        "systema KSYTAL-T-datchik rele=" + device.terms.joinToString("")

    override fun sendResult(): CommandSendResult =
        CommandSendResult(false, SmsCommandType.TERMS, 0, 5, null)
}

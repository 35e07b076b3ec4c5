/*
 * Builds the SMS that writes relay terms to a device, while state tracks how the send button is
 * displayed.
 */
package ru.sc72.iksytal.screen.terms_setup

import ru.sc72.iksytal.model.CommandSendResult
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.SmsCommand
import ru.sc72.iksytal.model.SmsCommandType
import ru.sc72.iksytal.widget.ButtonState

class TermsSendCommand(var terms: Array<Int>) : SmsCommand {

    var state = ButtonState.DEFAULT

    /**
     * Devices below version 315 receive only terms[1], so terms needs at least two entries. Newer
     * devices receive all terms joined, so [1, 0, 2] gives N37(102) followed by the password.
     */
    override fun smsText(device: Device): String =
        if (device.version < 315) {
            "N37(${terms[1]})${device.password}"
        } else {
            "N37(${terms.joinToString("")})${device.password}"
        }

    override fun responseText(device: Device): String =
        "systema KSYTAL-T-datchik rele=" + terms.joinToString("")

    override fun sendResult(): CommandSendResult =
        CommandSendResult(false, SmsCommandType.TERMS, 1, 1, null)
}

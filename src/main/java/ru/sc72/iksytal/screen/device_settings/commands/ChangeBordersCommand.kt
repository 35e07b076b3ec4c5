/*
 * Reads and writes lower/upper border pairs for each zone. In REQUEST state the command asks for
 * all zones with "Uz?". In SEND state it writes bottomValue/topValue for zone selectedNum + 1.
 * handleResponse parses every Z<n>=a/b token of the reply into zoneValues and sets requestState or
 * sendState. It then copies the selected zone's pair back into the input fields when that zone is
 * present, and resets state to DEFAULT.
 */
package ru.sc72.iksytal.screen.device_settings.commands

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.model.ValidationResult
import ru.sc72.iksytal.model.errorValidationResult
import ru.sc72.iksytal.model.successValidationResult
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ButtonState

class ChangeBordersCommand(type: SettingsCommandType) : SettingsCommand(type) {
    var zoneValues: Array<ZoneBorders> = arrayOf()
    var selectedNum = 0
    var topValue: String = ""
    var bottomValue: String = ""

    /**
     * Both borders must parse as integers from 1 to 150, and bottom must be strictly below top;
     * 25/75 passes, while 75/75 fails the second check.
     */
    override fun isSendValid(): ValidationResult = run {
        val topNumber = topValue.toIntOrNull()
        val bottomNumber = bottomValue.toIntOrNull()
        if (bottomNumber == null || topNumber == null || bottomNumber > 150 || bottomNumber < 1 ||
            topNumber > 150 || topNumber < 1) {
            return errorValidationResult(R.string.device_settings_change_borders_borders_empty_error)
        } else if (bottomNumber >= topNumber) {
            return errorValidationResult(R.string.device_settings_change_borders_borders_error)
        }
        successValidationResult()
    }

    override fun minVersion() = 314.0

    /**
     * Any state other than REQUEST or SEND reaches fail(), so state must be set before the text is
     * built.
     */
    override fun smsText(device: Device): String = when (state) {
        CommandState.REQUEST -> "Uz? ${device.password}"
        // selectedNum counts from zero while zones count from one, so selectedNum 0 with borders
        // 25 and 75 gives "Uz1=25/75 " plus the password.
        CommandState.SEND -> "Uz${selectedNum + 1}=${bottomValue}/${topValue} ${device.password}"
        else -> fail()
    }
    override fun responseText(device: Device): String = when (state) {
        CommandState.REQUEST -> "Z1=25/75 Z2=25/75 Z3=25/75 Z4=25/75"
        CommandState.SEND -> "Z1=25/75 Z2=25/75 Z3=25/75 Z4=25/75"
        else -> fail()
    }
    override fun handleResponse(response: Response) {
        if (state == CommandState.DEFAULT) return
        // The array is cleared first, so it holds only this reply's zones. Zones are appended in
        // reply order, which means index selectedNum lines up with zone selectedNum + 1 only when
        // the reply lists zones in order with no gaps.
        zoneValues = arrayOf()
        response.content.split(" ").forEach {
            // "Z2=30/80" splits into ["Z2", "30", "80"]; tokens that don't give exactly three
            // parts, or whose numbers don't parse, are skipped.
            val parsed = it.split("=", "/")
            if (parsed.size == 3) {
                val first = parsed[1].toIntOrNull()
                val second = parsed[2].toIntOrNull()
                if (first != null && second != null) zoneValues += ZoneBorders(
                    first,
                    second
                )
            }
        }
        val responseBottom = zoneValues.getOrNull(selectedNum)?.bottomValue
        val responseTop = zoneValues.getOrNull(selectedNum)?.topValue
        if (state == CommandState.REQUEST) {
            requestState = ButtonState.SUCCESS
        }
        if (state == CommandState.SEND) {
            if (responseBottom == null ||
                responseTop == null ||
                responseBottom != bottomValue.toIntOrNull() ||
                responseTop != topValue.toIntOrNull()) {
                sendState = ButtonState.ERROR
            } else {
                sendState = ButtonState.SUCCESS
            }
        }
        // If the reply lacks the selected zone, the entered values stay as they are; otherwise
        // they are overwritten with what the device reported, even when the send was marked as an
        // error.
        if (responseTop != null && responseBottom != null) {
            topValue = responseTop.toString()
            bottomValue = responseBottom.toString()
        }
        state = CommandState.DEFAULT
    }
}

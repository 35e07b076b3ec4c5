/*
 * Builds the text that sets guard text for one zone, from a zone index, a type selector and text
 * typed by the user. The zone label is read from one of two label arrays: wiredItems by default,
 * or guardItems when the screen puts that array in zoneItems. isSendValid has to pass before
 * smsText is called, because smsText needs a non-null selectedZone. No reply text is expected.
 */
package ru.sc72.iksytal.screen.device_settings.commands

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.ValidationResult
import ru.sc72.iksytal.model.errorValidationResult
import ru.sc72.iksytal.model.successValidationResult
import ru.sc72.iksytal.utils.fail

class GuardTextCommand(type: SettingsCommandType, device: Device) : SettingsCommand(type) {
    /**
     * Labels run from "1" to the device's zone count, so 4 zones give "1".."4", and a count of 0
     * gives an empty array.
     */
    val wiredItems = Array(device.zonesNumber()) { (it + 1).toString() }
    /**
     * Thirty labels, "2" through "31".
     */
    val guardItems = Array(30) { (it + 2).toString() }

    var selectedType = 0
    var selectedZone: Int? = null
    /**
     * selectedZone is an index into whichever array is stored here when the SMS is built, not a
     * zone number.
     */
    var zoneItems = wiredItems
    var text = ""

    /**
     * The checks run in order and the first failure is returned: a missing zone, then empty text,
     * then length, where 30 characters pass and 31 fail.
     */
    override fun isSendValid(): ValidationResult {
        return if (selectedZone == null) {
            errorValidationResult(R.string.device_settings_guard_text_zone_error)
        } else if (text.isEmpty()) {
            errorValidationResult(R.string.device_settings_guard_text_empty_error)
        } else if (text.length > 30) {
            errorValidationResult(R.string.device_settings_guard_text_length_error)
        } else {
            successValidationResult()
        }
    }

    override fun smsText(device: Device): String {
        // The index is turned into its label, so selectedZone 0 gives "2" with guardItems and "1"
        // with wiredItems.
        val zone = zoneItems[selectedZone ?: fail()]
        // With type 0, zone "3", text "Door" and password "1234", the result is "3(Door)1234". Any
        // other type adds the prefix "RT".
        return if (selectedType == 0) {
            zone + "(" + text + ")" + device.password
        } else {
            "RT" + zone + "(" + text + ")" + device.password
        }
    }

    override fun responseText(device: Device): String = ""
}

/*
 * Reads and writes a device's zone activity profile by SMS, treating the profile as a string of
 * single digits stored in cell 50 (wired) or 52 (wireless), chosen by the command type. The
 * constructor fills values from the device's default profile. smsText builds a query or a write
 * depending on state. handleResponse either reloads values from the reply or checks them against
 * it, then returns state to DEFAULT.
 */
package ru.sc72.iksytal.screen.device_settings.commands

import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.model.ValidationResult
import ru.sc72.iksytal.model.successValidationResult
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ButtonState

/**
 * Any other command type reaches fail(), which must not return, since cellNumber is a val that has
 * to be assigned.
 */
class SheetCommand(type: SettingsCommandType, device: Device) : SettingsCommand(type) {
    // One digit per zone, taken from the profile string character by character
    var values: Array<Int>
    /**
     * Used both in the SMS text and to choose the reply prefix: 50 gives ACTIVE ZONE and every
     * other value gives RADIO ZONE.
     */
    private val cellNumber: Int

    init {
        when (type) {
            SettingsCommandType.ACTIVITY_PROFILE -> {
                // A non-digit character throws in toInt.
                values = device.activityProfileDefault().toCharArray()
                    .map { character -> character.toString().toInt() }.toTypedArray()
                cellNumber = 50
            }
            SettingsCommandType.ACTIVITY_PROFILE_WIRELESS -> {
                values = device.activityProfileWirelessDefault().toCharArray()
                    .map { character -> character.toString().toInt() }.toTypedArray()
                cellNumber = 52
            }
            else -> fail()
        }
    }

    /**
     * Any digits are accepted, for both reading and sending.
     */
    override fun isRequestValid(): ValidationResult {
        return successValidationResult()
    }

    override fun isSendValid(): ValidationResult {
        return successValidationResult()
    }

    override fun smsText(device: Device): String {
        return when (state) {
            // With password 1234 this gives "N50? 1234".
            CommandState.REQUEST -> "N$cellNumber? ${device.password}"
            CommandState.SEND -> {
                // Values [1,0,2] give "N50(102)1234", with no space before the password.
                val value = values.joinToString("")
                "N$cellNumber(${value})${device.password}"
            }
            else -> fail()
        }
    }

    override fun responseText(device: Device): String {
        return when (state) {
            // A request shows the device's default profile, not the current values.
            CommandState.REQUEST -> {
                if (cellNumber == 50)
                    "ACTIVE ZONE=${device.activityProfileDefault()}"
                else
                    "RADIO ZONE=${device.activityProfileWirelessDefault()}"
            }
            else -> {
                if (cellNumber == 50)
                    "ACTIVE ZONE=${values.joinToString("")}"
                else
                    "RADIO ZONE=${values.joinToString("")}"
            }
        }
    }

    override fun handleResponse(response: Response) {
        when (state) {
            CommandState.REQUEST -> {
                // The reply replaces the current values one digit per character, so a non-digit
                // character throws here.
                values = response.content.toCharArray()
                    .map { character -> character.toString().toInt() }.toTypedArray()
                requestState = ButtonState.SUCCESS
            }
            CommandState.SEND -> {
                // Success needs an exact string match, e.g. values [1,0,2] against the reply
                // "102".
                sendState = if (values.joinToString("") == response.content) {
                    ButtonState.SUCCESS
                } else {
                    ButtonState.ERROR
                }
            }
            else -> {}
        }

        // Runs for every state, including the ignored ones.
        state = CommandState.DEFAULT
    }

    /**
     * The wireless profile needs version 315.2, and the wired one uses the base minimum.
     */
    override fun minVersion(): Double {
        return when (type) {
            SettingsCommandType.ACTIVITY_PROFILE_WIRELESS -> 315.2
            else -> super.minVersion()
        }
    }
}

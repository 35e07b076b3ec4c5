/*
 * Maps each supported on/off setting to a fixed cell number and sends a two-way choice for it.
 * selectedIndex 0 picks "1" in the N-cell form, or "05" in the E-cell form used only for SMS
 * duplication; any other index picks "0" or "FF". responseText gives the expected reply line for
 * each setting. handleResponse compares the reply content with the same value to set sendState,
 * then puts state back to DEFAULT.
 */
package ru.sc72.iksytal.screen.device_settings.commands

import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ButtonState

class CellBoolValueCommand(type: SettingsCommandType) : SettingsCommand(type) {
    /**
     * Any type outside the six listed reaches fail() while the object is being constructed.
     */
    val cellNumber = when (type) {
        SettingsCommandType.BEACON_TURN_ON -> 39
        SettingsCommandType.SIREN_TURN_ON -> 36
        SettingsCommandType.GUARD_UPR -> 51
        SettingsCommandType.AUTO_ANSWER -> 33
        SettingsCommandType.PREFIX -> 30
        SettingsCommandType.SMS_DUPLICATION -> 125
        else -> fail()
    }
    /**
     * PREFIX starts at index 0 and every other type at index 1, so a new PREFIX command sends "1"
     * and the others send "0" or "FF".
     */
    var selectedIndex = if (type == SettingsCommandType.PREFIX) 0 else 1

    /**
     * GUARD_UPR needs version 314.0 and SMS_DUPLICATION needs 314.02; every other type keeps the
     * inherited minimum.
     */
    override fun minVersion(): Double = when (type) {
        SettingsCommandType.GUARD_UPR -> 314.0
        SettingsCommandType.SMS_DUPLICATION -> 314.02
        else -> super.minVersion()
    }

    /**
     * SMS_DUPLICATION with index 0 gives "E125=05 " plus the password; AUTO_ANSWER with index 1
     * gives "N33(0)" with the password joined right after the parenthesis.
     */
    override fun smsText(device: Device): String = if (type == SettingsCommandType.SMS_DUPLICATION) {
        "E$cellNumber=${if (selectedIndex == 0) "05" else "FF"} ${device.password}"
    } else {
        "N$cellNumber(${if (selectedIndex == 0) "1" else "0"})${device.password}"
    }
    override fun responseText(device: Device): String {
        val value = if (type == SettingsCommandType.SMS_DUPLICATION) {
            if (selectedIndex == 0) "05" else "FF"
        } else {
            if (selectedIndex == 0) "1" else "0"
        }
        return when (type) {
            SettingsCommandType.BEACON_TURN_ON -> "Rele N1=$value"
            SettingsCommandType.SIREN_TURN_ON -> "Syrena=$value"
            SettingsCommandType.GUARD_UPR -> "Upravlenie=$value"
            SettingsCommandType.AUTO_ANSWER -> "Otchet=$value"
            SettingsCommandType.PREFIX -> "systema KSYTAL=$value"
            SettingsCommandType.SMS_DUPLICATION -> "E125=$value FF FF FF"
            else -> fail()
        }
    }
    override fun handleResponse(response: Response) {
        // Every state other than DEFAULT is handled as pending, so a reply that arrives in REQUEST
        // state is also checked here.
        if (state == CommandState.DEFAULT) return
        if (type == SettingsCommandType.SMS_DUPLICATION) {
            // Only the first space-separated token is compared, so a reply of "05 FF FF FF"
            // matches index 0.
            val split = response.content.split(" ")
            val value = if (selectedIndex == 0) "05" else "FF"

            sendState = if (split.isEmpty() || (split[0] != value)) {
                ButtonState.ERROR
            } else {
                ButtonState.SUCCESS
            }
            state = CommandState.DEFAULT
        } else {
            val value = if (selectedIndex == 0) "1" else "0"

            sendState = if (value == response.content) {
                ButtonState.SUCCESS
            } else {
                ButtonState.ERROR
            }
            state = CommandState.DEFAULT
        }
    }
}

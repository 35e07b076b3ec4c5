/*
 * Lists the settings commands and maps each one to a new command object through command(device).
 * Several entries share a class that branches on its type, for example KeyCommand for DEL_KEY and
 * ADD_KEY. The device is passed only to classes that read it when they are built. Because the when
 * is exhaustive, a new entry needs a branch here. sendResult uses the ordinal, so the order of
 * entries matters.
 */
package ru.sc72.iksytal.screen.device_settings.commands

import ru.sc72.iksytal.model.Device

enum class SettingsCommandType {
    SMS_DIST_LIST,
    CALL_LIST,
    ACTIVITY_PROFILE,
    ACTIVITY_PROFILE_WIRELESS,
    ACTIVITY_PROFILE_BLOCKS,
    SIREN_TURN_ON,
    BEACON_TURN_ON,
    SMS_CONFIRM,
    DELAY,
    GUARD_TEXT,
    GUARD_UPR,
    AUTO_ANSWER,
    BALANCE_CODE,
    CHANGE_BORDERS,
    PREFIX,
    DEL_SENSORS,
    DEL_BLOCKS,
    DEL_KEY,
    ADD_KEY,
    ADD_WIRED_SENSOR,
    ADD_WIRELESS_SENSOR,
    ADD_WIRED_BLOCK,
    ADD_WIRELESS_BLOCK,
    MESSAGES_220,
    SENSITIVITY_LVL,
    SMS_DUPLICATION,
    CORRECTION,
    CORRECTION_BORDERS,
    CORRECTION_GIST;

    /**
     * Each call builds a new object, so no button state or selection carries over between calls.
     * GuardTextCommand sizes its zone list from the device at this moment.
     */
    fun command(device: Device): SettingsCommand {
        return when (this) {
            SMS_DIST_LIST -> DistributionListCommand(this)
            CALL_LIST -> DistributionListCommand(this)
            ACTIVITY_PROFILE -> SheetCommand(this, device)
            ACTIVITY_PROFILE_WIRELESS -> SheetCommand(this, device)
            ACTIVITY_PROFILE_BLOCKS -> ActivityProfileCommand(this, device)
            SIREN_TURN_ON -> CellBoolValueCommand(this)
            BEACON_TURN_ON -> CellBoolValueCommand(this)
            SMS_CONFIRM -> SmsConfirmCommand(this)
            DELAY -> CellValueCommand(this, device)
            GUARD_TEXT -> GuardTextCommand(this, device)
            GUARD_UPR -> CellBoolValueCommand(this)
            AUTO_ANSWER -> CellBoolValueCommand(this)
            BALANCE_CODE -> CellValueCommand(this, device)
            CHANGE_BORDERS -> ChangeBordersCommand(this)
            PREFIX -> CellBoolValueCommand(this)
            DEL_SENSORS -> DeleteCommand(this)
            DEL_BLOCKS -> DeleteCommand(this)
            DEL_KEY -> KeyCommand(this)
            ADD_KEY -> KeyCommand(this)
            // These five types use the base class directly, so they carry only the shared state
            // and the minVersion rule.
            ADD_WIRED_SENSOR -> SettingsCommand(this)
            ADD_WIRELESS_SENSOR -> SettingsCommand(this)
            ADD_WIRED_BLOCK -> SettingsCommand(this)
            ADD_WIRELESS_BLOCK -> SettingsCommand(this)
            MESSAGES_220 -> SettingsCommand(this)
            SENSITIVITY_LVL -> SensitivityCommand(this)
            SMS_DUPLICATION -> CellBoolValueCommand(this)
            CORRECTION -> CorrectionCommand(this)
            CORRECTION_BORDERS -> CorrectionBordersCommand(this)
            CORRECTION_GIST -> CorrectionGistCommand(this)
        }
    }
}

/*
 * Lists every command type the user can add.
 */
package ru.sc72.iksytal.screen.add_command.commands

import ru.sc72.iksytal.model.Device

enum class ManageCommandType {
    REQUEST_REPORT,
    LISTENING,
    REQUEST_BALANCE,
    CONTROL_SETTING,
    CONTROL_REMOVAL,
    REQUEST_TEMP,
    REQUEST_VOLTAGE,
    REQUEST_BLOCK_REPORT,
    MANAGE_RELAY,
    MANAGE_OUTPUT,
    CUSTOM;

    /**
     * Factory for the form behind each type: REQUEST_REPORT and MANAGE_OUTPUT share RadioCommand,
     * and the five fixed-text types use the base class. The subclass depends only on the enum
     * constant.
     */
    fun command(device: Device): ManageCommand = when (this) {
        REQUEST_REPORT, MANAGE_OUTPUT -> RadioCommand(this)
        REQUEST_BALANCE -> BalanceCommand(this)
        REQUEST_BLOCK_REPORT -> BlockReportCommand(this)
        MANAGE_RELAY -> ManageRelayCommand(this)
        CUSTOM -> CustomCommand(this)
        else -> ManageCommand(this)
    }
}

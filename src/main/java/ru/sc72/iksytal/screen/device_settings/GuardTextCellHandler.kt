/*
 * Copies each text edit straight into a GuardTextCommand, with no comparison and no button reset.
 */
package ru.sc72.iksytal.screen.device_settings

import ru.sc72.iksytal.screen.device_settings.commands.GuardTextCommand

internal class GuardTextCellHandler(private val command: GuardTextCommand):(String)->Unit {
    override fun invoke(text: String) {
        command.text = text
    }
}

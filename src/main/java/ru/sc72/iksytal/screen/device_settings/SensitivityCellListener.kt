/*
 * Writes a spinner's selected position into a SensitivityCommand's selectedLevel, so the level
 * equals the list position, and resets the command's and the row's button states.
 */
package ru.sc72.iksytal.screen.device_settings

import android.view.View
import android.widget.AdapterView

import ru.sc72.iksytal.screen.device_settings.commands.SensitivityCommand

class SensitivityCellListener(private val command: SensitivityCommand,
                              private val holder: DeviceSettingsViewHolder):AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {}

    override fun onItemSelected(parent: AdapterView<*>?, view: View?,
                                position: Int, id: Long) {
        // An unchanged position, such as the spinner's initial report, leaves the buttons
        // untouched.
        if (position != command.selectedLevel) {
            command.selectedLevel = position
            command.resetButtons()
            holder.setState()
        }
    }
}

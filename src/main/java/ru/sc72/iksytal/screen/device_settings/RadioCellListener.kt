/*
 * Turns a checked radio button into a CellBoolValueCommand index and resets the command's and the
 * row's button states on every call, with no equality check.
 */
package ru.sc72.iksytal.screen.device_settings

import android.widget.RadioGroup

import ru.sc72.iksytal.R

import ru.sc72.iksytal.screen.device_settings.commands.CellBoolValueCommand

internal class RadioCellListener(private val command: CellBoolValueCommand,
                        private val holder: DeviceSettingsViewHolder) :
    RadioGroup.OnCheckedChangeListener {
    /**
     * A cleared group's checkedId of -1 also maps to index 1.
     */
    override fun onCheckedChanged(
        group: RadioGroup?,
        checkedId: Int
    ) {
        // First radio button maps to index 0, any other to index 1
        command.selectedIndex = if (checkedId == R.id.settingsRadioButton1) 0 else 1
        command.resetButtons()
        holder.setState()
    }
}

/*
 * Writes a spinner's selected position into a KeyCommand's selectedIndex and resets the command's
 * and the row's button states.
 */
package ru.sc72.iksytal.screen.device_settings

import android.view.View
import android.widget.AdapterView

import ru.sc72.iksytal.screen.device_settings.commands.KeyCommand

class KeyCellListener(private val command: KeyCommand,
                      private val holder: DeviceSettingsViewHolder): AdapterView.OnItemSelectedListener{
    override fun onNothingSelected(parent: AdapterView<*>?) {}

    override fun onItemSelected(parent: AdapterView<*>?,
                                view: View?,
                                position: Int, id: Long) {
        // Reselecting the stored index, as when the spinner reports its initial selection, changes
        // nothing.
        if (position != command.selectedIndex) {
            command.selectedIndex = position
            command.resetButtons()
            holder.setState()
        }
    }
}

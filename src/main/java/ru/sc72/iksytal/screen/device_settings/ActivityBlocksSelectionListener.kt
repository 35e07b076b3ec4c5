/*
 * Reacts to a new choice in the activity model list. When the chosen position differs from the
 * stored one, it loads that model's default block values into the command and redraws the sheet.
 * It then resets the command's buttons and refreshes the holder state.
 */
package ru.sc72.iksytal.screen.device_settings

import android.view.View
import android.widget.AdapterView
import ru.sc72.iksytal.screen.device_settings.commands.ActivityProfileCommand
import ru.sc72.iksytal.widget.SheetView

class ActivityBlocksSelectionListener(
	private val command: ActivityProfileCommand, private val sheetView: SheetView, private val holder: DeviceSettingsViewHolder
) : AdapterView.OnItemSelectedListener {
	
	override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
		// Choosing the stored position again leaves the user's edited values in place.
		if(position != command.selectedModel) {
			command.selectedModel = position
			// Each digit of the model's default string becomes one block value
			command.values = (if(position == 0) command.defaultV8Values else command.defaultV16Values).map { 
				// Position 0 takes defaultV8Values and any other position takes defaultV16Values,
				// so a '7' becomes 7; a non-digit element would throw NumberFormatException.
				it.toString().toInt()
			}.toTypedArray()
			sheetView.setSheetValues(command.values)
			command.resetButtons()
			holder.setState()
		}
	}

	/**
	 * Clearing the selection keeps the current model and values.
	 */
	override fun onNothingSelected(parent: AdapterView<*>?) {
		
	}
	
}

/*
 * Opens a number picker dialog for one entry of the gist correction table. Accepting stores the
 * picked raw step in tempValues at the command's selected index. It then resets the command's
 * buttons and redraws the correction-gist row.
 */
package ru.sc72.iksytal.screen.device_settings

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.NumberPicker
import ru.sc72.iksytal.R
import ru.sc72.iksytal.screen.device_settings.commands.CorrectionGistCommand
import ru.sc72.iksytal.screen.device_settings.commands.SettingsCommandType

internal class CorrectionGistClickListener(
	private val adapter: DeviceSettingsAdapter, private val value: Int,
	private val command: CorrectionGistCommand,
) : View.OnClickListener {
	
	override fun onClick(v: View) {
		val view = adapter.inflater.inflate(R.layout.dialog_number_picker, null)

		val numberPicker = view.findViewById<NumberPicker>(R.id.numberPicker).apply {
			minValue = 1
			maxValue = 99
			value = this@CorrectionGistClickListener.value
		}
		
		// Each label is half its picker value, so 1 shows 0.5 and 99 shows 49.5, while the raw
		// step is stored.
		numberPicker.displayedValues = Array<String>(99) { "${(it + 1) * 0.5}" }

		numberPicker.wrapSelectorWheel = false

		AlertDialog.Builder(adapter.context)
		.setTitle(R.string.device_settings_correction_gist_prefix2)
		.setView(view)
		.setPositiveButton(R.string.dialog_accept, DialogInterface.OnClickListener { _, _ ->
			command.tempValues[command.selectedIndex] = numberPicker.value
			// The slot is taken from selectedIndex as it stands when accept is tapped.
			command.resetButtons()
			// The enum ordinal is used as the adapter row position.
			adapter.notifyItemChanged(SettingsCommandType.CORRECTION_GIST.ordinal)
		})
		.setNegativeButton(R.string.dialog_cancel, null)
		.create()
		.show()
	}
	
}

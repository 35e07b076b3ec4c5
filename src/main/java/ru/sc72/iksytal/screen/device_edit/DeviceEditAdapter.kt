/*
 * Builds the rows of a device settings list: text fields tied to device fields, read-only value
 * rows that lead to other editors, and a button row. Each position maps to a CellType in cells,
 * whose viewType selects the layout in onCreateViewHolder and whose value selects the binding in
 * onBindViewHolder. Text rows write each change straight into the shared device object through the
 * holder's closure. Value rows and the button pass that same device to OnItemClickListener, so the
 * screen sees every edit already applied.
 */
package ru.sc72.iksytal.screen.device_edit

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.screen.ViewHolder
import ru.sc72.iksytal.widget.StateButton

/**
 * View type ids reached through CellType.viewType in getItemViewType and matched in
 * onCreateViewHolder; ITEM_TYPE_DONE has no branch of its own and falls to the button layout.
 */
internal const val ITEM_TYPE_INPUT: Int = 0
internal const val ITEM_TYPE_PASS_EDIT: Int = 2
internal const val ITEM_TYPE_ACTIVE_SIM: Int = 3
internal const val ITEM_TYPE_FIRMWARE: Int = 4
internal const val ITEM_TYPE_DONE: Int = 5

class DeviceEditAdapter(
		val context: Context,
		val device: Device,
		val onItemClickListener: OnItemClickListener,
		isEdit: Boolean
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	
	// интерфейс для взаимодействрия с экраном
	interface OnItemClickListener {
		/**
		 * Each callback receives the very device instance that this adapter binds and edits in
		 * place.
		 */
		fun passEditClick(device: Device)
		fun firmwareVersionClick(device: Device)
		fun doneClick(device: Device)
		fun activeSimEditClick(device: Device)
	}
	
	private val inflater = LayoutInflater.from(context)
	
	/**
	 * One entry per row, in enum declaration order; in edit mode the last declared CellType is
	 * left out, so getItemCount is one smaller.
	 */
	private val cells: Array<CellType> =
			when (isEdit) {
				true -> CellType.values().dropLast(1).toTypedArray()
				else -> CellType.values()
			}
	
	override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
		val view: View
		// Only ITEM_TYPE_INPUT gets an InputViewHolder, which the text-row binding later requires.
		return if (viewType == ITEM_TYPE_INPUT) {
			view = inflater.inflate(R.layout.item_input, parent, false)
			InputViewHolder(view)
		} else if (viewType == ITEM_TYPE_PASS_EDIT || viewType == ITEM_TYPE_FIRMWARE
				|| viewType == ITEM_TYPE_ACTIVE_SIM) {
			// Value rows reuse the input layout but show a read-only text and an arrow instead of
			// the editable field.
			view = inflater.inflate(R.layout.item_input, parent, false)
			// стрелочка вправо
			view.findViewById<ImageView>(R.id.arrowImageView).visibility = View.VISIBLE
			// самый обычный поле ввода
			view.findViewById<EditText>(R.id.inputEditText).visibility = View.GONE
			// fake edit text
			view.findViewById<TextView>(R.id.deviceEditValueTextView).visibility = View.VISIBLE
			ViewHolder(view)
		} else {
			view = inflater.inflate(R.layout.item_button, parent, false)
			ViewHolder(view)
		}
	}
	
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		// Must match the cells lookup used by getItemViewType, so the holder has the layout this
		// cell expects.
		val cellType = cells[position]
		
		val itemView = holder.itemView
		
		// вьюхи, которые общие для всех ячеек
		when(cellType) {
			CellType.BUTTON -> {
				itemView.findViewById<StateButton>(R.id.button).setText(cellType.title)
			}
			else -> {
				itemView.findViewById<TextView>(R.id.titleTextView).setText(cellType.title)
				// Visibility is reset on every bind because holders are recycled; text is set only
				// when a hint exists.
				itemView.findViewById<TextView>(R.id.hintTextView).visibility = if (cellType.hint == null) View.GONE else View.VISIBLE
				
				cellType.hint?.apply {
					itemView.findViewById<TextView>(R.id.hintTextView).setText(this)
				}
			}
		}
		
		// в зависомости от типа ячейки- настраиваем по разному
		when (cellType) {
			// Cast fails with AssertionError if one of these cells does not declare
			// ITEM_TYPE_INPUT as its viewType.
			CellType.NAME, CellType.DESCRIPTION, CellType.SIM1, CellType.SIM2 -> {
				// поле ввода
				val inputHolder = holder as? InputViewHolder ?: throw AssertionError("holder cast error")
				
				// убираем ссылку на лямбдаё что бы "onTextChange" не сработал при настройке ячейки
				inputHolder.onTextChangeClosure = null
				
				// Each closure is set only after setText, so the text loaded from device does not
				// echo back, and a recycled holder never writes into the field of the cell it
				// showed before.
				when (cellType) {
					CellType.NAME -> {
						itemView.findViewById<EditText>(R.id.inputEditText).setText(device.name)
						itemView.findViewById<EditText>(R.id.inputEditText).inputType = InputType.TYPE_CLASS_TEXT
						itemView.findViewById<EditText>(R.id.inputEditText).imeOptions = EditorInfo.IME_ACTION_NEXT
						
						inputHolder.onTextChangeClosure = { newValue ->
							device.name = newValue
						}
					}
					
					CellType.DESCRIPTION -> {
						itemView.findViewById<EditText>(R.id.inputEditText).setText(device.description)
						itemView.findViewById<EditText>(R.id.inputEditText).inputType = InputType.TYPE_CLASS_TEXT
						itemView.findViewById<EditText>(R.id.inputEditText).imeOptions = EditorInfo.IME_ACTION_NEXT
						
						inputHolder.onTextChangeClosure = { newValue ->
							device.description = newValue
						}
					}
					
					CellType.SIM1 -> {
						itemView.findViewById<EditText>(R.id.inputEditText).setText(device.sim1)
						itemView.findViewById<EditText>(R.id.inputEditText).inputType = InputType.TYPE_CLASS_PHONE
						itemView.findViewById<EditText>(R.id.inputEditText).imeOptions = EditorInfo.IME_ACTION_NEXT
						
						inputHolder.onTextChangeClosure = { newValue ->
							device.sim1 = newValue
						}
					}
					
					CellType.SIM2 -> {
						itemView.findViewById<EditText>(R.id.inputEditText).setText(device.sim2)
						itemView.findViewById<EditText>(R.id.inputEditText).inputType = InputType.TYPE_CLASS_PHONE
						// SIM2 is the last text field, so its keyboard action is DONE rather than
						// NEXT.
						itemView.findViewById<EditText>(R.id.inputEditText).imeOptions = EditorInfo.IME_ACTION_DONE
						
						inputHolder.onTextChangeClosure = { newValue ->
							device.sim2 = newValue
						}
					}
				} // when
			} // case INPUT
			
			// пароль
			CellType.PASSWORD -> {
				itemView.findViewById<TextView>(R.id.deviceEditValueTextView).setText(device.password)
				// Setting the listener on every bind replaces the one left by the holder's
				// previous cell.
				itemView.setOnClickListener {
					onItemClickListener.passEditClick(device)
				}
			}
			
			// активная Сим карта
			CellType.ACTIVE_SIM -> {
				// Only 0 shows SIM1; any other value shows SIM2.
				itemView.findViewById<TextView>(R.id.deviceEditValueTextView).setText(if (device.activeSim == 0) "SIM1" else "SIM2")
				itemView.setOnClickListener {
					onItemClickListener.activeSimEditClick(device)
				}
			}
			
			// модель версия
			CellType.MODEL -> {
				// Each part falls back to its own string resource, when model is null or version
				// is not positive.
				val model = device.model?.desc ?: itemView.context.getString(R.string.device_edit_default_model)
				val version = if (device.version > 0) device.versionDesc() else itemView.context.getString(R.string.device_edit_default_version)
				
				// Model and version are joined by four spaces in one text view.
				itemView.findViewById<TextView>(R.id.deviceEditValueTextView).setText(model + "    " + version)
				itemView.setOnClickListener {
					onItemClickListener.firmwareVersionClick(device)
				}
			}
			
			// кнопка
			CellType.BUTTON -> {
				// The listener goes on the button itself, not on the row.
				itemView.findViewById<StateButton>(R.id.button).setOnClickListener {
					onItemClickListener.doneClick(device)
				}
			}
		} // when
	}
	
	override fun getItemCount(): Int = cells.count()
	/**
	 * This decides which onCreateViewHolder branch builds the holder for this position.
	 */
	override fun getItemViewType(position: Int): Int = cells[position].viewType
}

/*
 * Runs a RecyclerView list of device settings, with one row for each SettingsCommandType value and
 * a command object behind each row, built from the device when the adapter is created.
 * onBindViewHolder sets a row's title, hint and expanded state, calls the binder for that row's
 * view type, and wires the request, send and delete buttons. Each of these buttons validates the
 * command, marks its state and passes it to sendCommandClosure. Device answers come back through
 * setState, which maps the response type and cell index to one command, lets that command handle
 * the response and redraws its row; commandCanceled puts a command back to idle. The host must
 * assign every lateinit closure before the first bind, because click and selection handlers call
 * them directly.
 */
package ru.sc72.iksytal.screen.device_settings

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.CommandSendResult
import ru.sc72.iksytal.model.CommandType
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.model.ValidationResult
import ru.sc72.iksytal.screen.device_settings.commands.ActivityProfileCommand
import ru.sc72.iksytal.screen.device_settings.commands.CellBoolValueCommand
import ru.sc72.iksytal.screen.device_settings.commands.CellValueCommand
import ru.sc72.iksytal.screen.device_settings.commands.ChangeBordersCommand
import ru.sc72.iksytal.screen.device_settings.commands.CommandState
import ru.sc72.iksytal.screen.device_settings.commands.CorrectionBordersCommand
import ru.sc72.iksytal.screen.device_settings.commands.CorrectionCommand
import ru.sc72.iksytal.screen.device_settings.commands.CorrectionGistCommand
import ru.sc72.iksytal.screen.device_settings.commands.DeleteCommand
import ru.sc72.iksytal.screen.device_settings.commands.DistributionListCommand
import ru.sc72.iksytal.screen.device_settings.commands.GuardTextCommand
import ru.sc72.iksytal.screen.device_settings.commands.KeyCommand
import ru.sc72.iksytal.screen.device_settings.commands.SensitivityCommand
import ru.sc72.iksytal.screen.device_settings.commands.SettingsCommand
import ru.sc72.iksytal.screen.device_settings.commands.SettingsCommandType
import ru.sc72.iksytal.screen.device_settings.commands.SheetCommand
import ru.sc72.iksytal.screen.device_settings.commands.SmsConfirmCommand
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ButtonState
import ru.sc72.iksytal.widget.HintArrayAdapter
import ru.sc72.iksytal.widget.StateButton

/**
 * Holds the UI state of every settings row, so the commands outlive the recycled view holders. The
 * device is read for version checks, for the zone count and for building the commands.
 */
class DeviceSettingsAdapter(val context: Context, val device: Device) : RecyclerView.Adapter<DeviceSettingsViewHolder>() {
    /**
     * Each view type maps to exactly one layout in onCreateViewHolder. getItemViewType picks the
     * view type from the class of the row's command.
     */
    companion object {
        private const val VIEW_TYPE_DIST_LIST = 0
        private const val VIEW_TYPE_SHEET = 1
        private const val VIEW_TYPE_ACTIVITY_BLOCKS = 2
        private const val VIEW_TYPE_RADIO = 3
        private const val VIEW_TYPE_RADIO2 = 4
        private const val VIEW_TYPE_INPUT = 5
        private const val VIEW_TYPE_GUARD_TEXT = 6
        private const val VIEW_TYPE_CHANGE_BORDERS = 7
        private const val VIEW_TYPE_BUTTON = 8
        private const val VIEW_TYPE_SPINNER = 9
        private const val VIEW_TYPE_HINT = 10
        private const val VIEW_TYPE_SENSITIVITY_LVL = 11
        private const val VIEW_TYPE_CORRECTION = 12
        private const val VIEW_TYPE_CORRECTION_BORDERS = 13
        private const val VIEW_TYPE_CORRECTION_GIST = 14
    }

    val inflater = LayoutInflater.from(context)
    /**
     * Built from SettingsCommandType.values() in declaration order, so commands[i] belongs to
     * values()[i]. That is why the code below uses SettingsCommandType.X.ordinal as an adapter
     * position, for example in notifyItemChanged and setState.
     */
    private val commands = SettingsCommandType.values().map { it.command(device) }.toTypedArray()
    /**
     * Expanded flags live in the adapter because holders are recycled between positions. They are
     * indexed by position and all start collapsed.
     */
    private val isExpanded = Array<Boolean>(commands.size) { false }
    /**
     * Indexed by adapter position, so this array must list titles in the same order as
     * SettingsCommandType and have at least as many entries.
     */
    private val titles = context.resources.getStringArray(R.array.device_settings_titles)
    /**
     * Hints are rendered with Html.fromHtml, which treats a plain newline as whitespace, so each
     * newline becomes an explicit <br /> to keep the line breaks.
     */
    private val hints = context.resources.getStringArray(R.array.device_settings_hints).map {
        it.replace("\n", "<br />")
    }

    /**
     * Called when a row is expanded, with its position and whether it is the last row, so the host
     * can scroll the opened content into view.
     */
    lateinit var scrollToBottomClosure: (index: Int, isLastItem: Boolean) -> Unit
    /**
     * Receives a command to send to the device. For the shared buttons, its state has already been
     * set to REQUEST, SEND or DELETE.
     */
    lateinit var sendCommandClosure: (command: SettingsCommand) -> Unit
    lateinit var commandInvalidClosure: (validationResult: ValidationResult) -> Unit
    /**
     * Called when the user taps a row whose command is still in progress. versionClosure is called
     * when the device version is too low for a row or an option.
     */
    lateinit var busyClosure: () -> Unit
    lateinit var versionClosure: () -> Unit
    lateinit var showAlert: (titleResId: Int, messageResId: Int) -> Unit

    /**
     * Inflates with attachToRoot false: the parent supplies layout params, and RecyclerView
     * attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): DeviceSettingsViewHolder {
        val id = when (viewType) {
            VIEW_TYPE_DIST_LIST -> R.layout.item_settings_sms_dist
            VIEW_TYPE_SHEET -> R.layout.item_settings_sheet
            VIEW_TYPE_ACTIVITY_BLOCKS -> R.layout.item_settings_sheet_blocks
            VIEW_TYPE_RADIO -> R.layout.item_settings_radio
            VIEW_TYPE_RADIO2 -> R.layout.item_settings_radio2
            VIEW_TYPE_INPUT -> R.layout.item_settings_input
            VIEW_TYPE_GUARD_TEXT -> R.layout.item_settings_guard_text
            VIEW_TYPE_CHANGE_BORDERS -> R.layout.item_settings_change_borders
            VIEW_TYPE_BUTTON -> R.layout.item_settings_button
            VIEW_TYPE_SPINNER -> R.layout.item_settings_spinner
            VIEW_TYPE_HINT -> R.layout.item_settings_hint
            VIEW_TYPE_SENSITIVITY_LVL -> R.layout.item_settings_sensitivity_lvl
            VIEW_TYPE_CORRECTION -> R.layout.item_settings_correction
            VIEW_TYPE_CORRECTION_BORDERS -> R.layout.item_settings_borders_correction
            VIEW_TYPE_CORRECTION_GIST -> R.layout.item_settings_correction_gist
            else -> fail("unknown view type")
        }
        return DeviceSettingsViewHolder(inflater.inflate(id, parent, false))
    }

    /**
     * Shared binding runs in this order: title and hint, expansion, the type-specific binder,
     * button states and handlers, then the overlay. The overlay step runs last, so it sees the
     * command state the binder left.
     */
    override fun onBindViewHolder(holder: DeviceSettingsViewHolder, position: Int) {
        val command = commands[position]

        holder.titleTextView.setText(titles[position])
        // MESSAGES_220 takes its hint from a string resource chosen by device model instead of the
        // hints array.
        if (command.type == SettingsCommandType.MESSAGES_220) {
            val resid = if (device.isTModel()) R.string.device_settings_220_hint_t else R.string.device_settings_220_hint
            holder.hintTextView?.setText(resid)
        } else {
            // The two-argument fromHtml exists from API 24. FROM_HTML_MODE_LEGACY matches the
            // older single-argument overload that is used below that level.
            if (Build.VERSION.SDK_INT >= 24) {
                holder.hintTextView!!.setText(Html.fromHtml(hints[position], Html.FROM_HTML_MODE_LEGACY))
            } else {
                @Suppress("DEPRECATION")
                holder.hintTextView!!.setText(Html.fromHtml(hints[position]))
            }
        }

        // Only ADD_KEY hides the hint here. bindKeyCell later sets hint visibility again for the
        // key rows.
        holder.hintTextView?.visibility = if (command.type == SettingsCommandType.ADD_KEY) View.GONE else View.VISIBLE
        holder.isExpanded = isExpanded[position]
        // The closure captures the position of this bind. A later rebind of the holder replaces
        // it, so a recycled holder never writes into another row's flag.
        holder.stateChangeClosure = { expanded ->
            isExpanded[position] = expanded
            if (expanded) {
                // With 20 rows, expanding position 19 passes true and position 5 passes false.
                // Collapsing only records the flag.
                scrollToBottomClosure(position, position == itemCount - 1)
            }
        }

        // The casts match because getItemViewType derived the view type from this same command's
        // class. VIEW_TYPE_BUTTON and VIEW_TYPE_HINT rows have no binder here and get only the
        // shared title, hint, buttons and overlay.
        when (holder.itemViewType) {
            VIEW_TYPE_DIST_LIST -> bindDistListCell(holder, command as DistributionListCommand)
            VIEW_TYPE_SHEET -> bindSheetCell(holder, command as SheetCommand)
            VIEW_TYPE_ACTIVITY_BLOCKS -> bindActivityBlocksCell(holder, command as ActivityProfileCommand)
            VIEW_TYPE_RADIO -> bindRadioCell(holder, command as CellBoolValueCommand)
            VIEW_TYPE_RADIO2 -> bindSmsConfirmCell(holder, command as SmsConfirmCommand)
            VIEW_TYPE_INPUT -> bindInputCell(holder, command as CellValueCommand)
            VIEW_TYPE_GUARD_TEXT -> bindGuardTextCell(holder, command as GuardTextCommand)
            VIEW_TYPE_CHANGE_BORDERS -> bindChangeBordersCell(holder, command as ChangeBordersCommand)
            VIEW_TYPE_SPINNER -> bindKeyCell(holder, command as KeyCommand)
            VIEW_TYPE_SENSITIVITY_LVL -> bindSensitivityCell(holder, command as SensitivityCommand)
            VIEW_TYPE_CORRECTION -> bindCorrectionCell(holder, command as CorrectionCommand)
            VIEW_TYPE_CORRECTION_BORDERS -> bindCorrectionBordersCell(holder, command as CorrectionBordersCommand)
            VIEW_TYPE_CORRECTION_GIST -> bindCorrectionGistCell(holder, command as CorrectionGistCommand)
        }

        // Applied after the binder, so the three shared buttons show the command's current
        // request, send and delete states.
        holder.setState(command.requestState, command.sendState, command.deleteState)
        // Validation comes first. On failure the command state is left unchanged and only
        // commandInvalidClosure is called with the result.
        holder.requestButton?.setOnClickListener {
            val validationResult = command.isRequestValid()
            if (validationResult.isValid) {
                // The state is set before sending and rebinding, so the rebind sees a non-DEFAULT
                // state and covers the row with the transparent busy overlay.
                command.state = CommandState.REQUEST
                sendCommandClosure(command)
                // Rebinds this row so the overlay and button states update; the row stays blocked
                // until a response or commandCanceled changes the state.
                notifyItemChanged(position)
            } else {
                commandInvalidClosure(validationResult)
            }
        }
        // Same flow as request, but with isSendValid and CommandState.SEND.
        holder.sendButton?.setOnClickListener {
            val validationResult = command.isSendValid()
            if (validationResult.isValid) {
                command.state = CommandState.SEND
                sendCommandClosure(command)
                notifyItemChanged(position)
            } else {
                commandInvalidClosure(validationResult)
            }
        }
        // Same flow, with isDeleteValid and CommandState.DELETE.
        holder.deleteButton?.setOnClickListener {
            val validationResult = command.isDeleteValid()
            if (validationResult.isValid) {
                command.state = CommandState.DELETE
                sendCommandClosure(command)
                notifyItemChanged(position)
            } else {
                commandInvalidClosure(validationResult)
            }
        }

        // Checks run in order of precedence. A device older than the command's minimum version
        // gets a tinted overlay that calls versionClosure, even if the command is busy. Otherwise
        // an idle command hides the overlay, and any other state shows a transparent overlay that
        // swallows taps and calls busyClosure.
        holder.overlayView?.apply {
            // A plain numeric comparison: for example, a device at 315.1 against a minVersion of
            // 315.2 blocks the row.
            if (device.version < command.minVersion()) {
                visibility = View.VISIBLE
                setBackgroundColor(this@DeviceSettingsAdapter.context.resources.getColor(R.color.overlay_color))
                setOnClickListener {
                    versionClosure()
                }
            } else if (command.state == CommandState.DEFAULT) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                setBackgroundColor(Color.TRANSPARENT)
                setOnClickListener {
                    busyClosure()
                }
            }
        }
    }

    override fun getItemCount() = commands.size

    /**
     * The first matching is check wins, so if one of these classes extends another, the earlier
     * branch decides. Any command not listed here falls to VIEW_TYPE_HINT.
     */
    override fun getItemViewType(position: Int): Int {
        return when (commands[position]) {
            is DistributionListCommand -> VIEW_TYPE_DIST_LIST
            is SheetCommand -> VIEW_TYPE_SHEET
            is ActivityProfileCommand -> VIEW_TYPE_ACTIVITY_BLOCKS
            is CellBoolValueCommand -> VIEW_TYPE_RADIO
            is SmsConfirmCommand -> VIEW_TYPE_RADIO2
            is CellValueCommand -> VIEW_TYPE_INPUT
            is GuardTextCommand -> VIEW_TYPE_GUARD_TEXT
            is ChangeBordersCommand -> VIEW_TYPE_CHANGE_BORDERS
            is DeleteCommand -> VIEW_TYPE_BUTTON
            is KeyCommand -> VIEW_TYPE_SPINNER
            is SensitivityCommand -> VIEW_TYPE_SENSITIVITY_LVL
            is CorrectionCommand -> VIEW_TYPE_CORRECTION
            is CorrectionBordersCommand -> VIEW_TYPE_CORRECTION_BORDERS
            is CorrectionGistCommand -> VIEW_TYPE_CORRECTION_GIST
            else -> VIEW_TYPE_HINT
        }
    }

    /**
     * Binds one phone number field and a subscriber spinner. The spinner lists the SMS or call
     * entries from resources, followed by a default entry for "nothing selected".
     */
    private fun bindDistListCell(holder: DeviceSettingsViewHolder, command: DistributionListCommand) {
        // The extra hint block is shown only for the SMS list; every other type using this binder
        // hides it.
        holder.itemView.findViewById<LinearLayout>(R.id.deviceSettingsHintView).visibility =
                if (command.type == SettingsCommandType.SMS_DIST_LIST) View.VISIBLE else View.GONE

        // The handler is cleared while the stored phone is written into the field and attached
        // again afterwards, so filling the field on bind does not go through DistListCellHandler.
        holder.onTextChange = null
        holder.editText?.inputType = InputType.TYPE_CLASS_PHONE
        holder.editText?.setText(command.phone)
        holder.onTextChange = DistListCellHandler(command, holder)

        (holder.spinner ?: fail()).apply {
            onItemSelectedListener = null

            // The list entries come from resources, and the default text is appended after them,
            // so it is the last item.
            val adapter = HintArrayAdapter(this@DeviceSettingsAdapter.context,
                    R.layout.item_spinner,
                    this@DeviceSettingsAdapter.context.resources.getStringArray(if (command.type == SettingsCommandType.SMS_DIST_LIST) R.array.device_settings_sms_dist_list else
                        R.array.device_settings_call_dist_list) + arrayOf(this@DeviceSettingsAdapter.context.getString(R.string.device_settings_sms_dist_spinner_default)))
            adapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
            setAdapter(adapter)

            // index 10 is the trailing "not selected" hint item
            setSelection(command.selectedSubsciber ?: 10)

            // Attached after setSelection. A repeated callback for the already-stored subscriber
            // is ignored by the comparison below.
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Picking the trailing default entry only clears the selection; buttons and
                    // phone are left as they are.
                    if (position == 10) {
                        command.selectedSubsciber = null
                    } else if (command.selectedSubsciber == null || position != command.selectedSubsciber) {
                        // A different subscriber resets holder state and buttons, then replaces
                        // the phone with "+7" and shows it in the field.
                        command.selectedSubsciber = position
                        holder.setState()

                        command.resetButtons()
                        command.phone = "+7"
                        holder.editText?.setText(command.phone)

                        // Only the first entry of an SMS list raises an alert. Its message depends
                        // on whether the device version is below 315.301.
                        if (command.isSmsDist && position == 0) {
                            if (device.version < 315.301) {
                                showAlert(R.string.device_settings_sms_dist_alert_title,
                                        R.string.device_settings_sms_dist_alert_message_low)
                            } else {
                                showAlert(R.string.device_settings_sms_dist_alert_title,
                                        R.string.device_settings_sms_dist_alert_message)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same pattern as the text fields: the handler is detached while the stored values are pushed
     * into the sheet, then attached again.
     */
    private fun bindSheetCell(holder: DeviceSettingsViewHolder, command: SheetCommand) {
        holder.sheetView?.setValueChangeClosure(null)
        holder.sheetView?.setSheetValues(command.values)
        holder.sheetView?.setValueChangeClosure(SheetCellHandler(command, holder))
    }

    /**
     * Binds the block number field, the block value sheet and a model spinner. The listener on
     * each of these is detached while stored values are applied.
     */
    private fun bindActivityBlocksCell(holder: DeviceSettingsViewHolder, command: ActivityProfileCommand) {
        holder.onTextChange = null
        holder.editText?.setText(command.blockNumber)
        holder.onTextChange = BlockNumberChangeListener(command, holder)

        val sheetView = holder.sheetView ?: fail()
        sheetView.apply {
            setValueChangeClosure(null)
            setSheetValues(command.values)
            setValueChangeClosure(BlockValuesChangeListener(command, holder))
        }

        (holder.spinner ?: fail()).apply {
            onItemSelectedListener = null

            val adapter = ArrayAdapter(this@DeviceSettingsAdapter.context,
                    R.layout.item_spinner,
                    this@DeviceSettingsAdapter.context.resources.getStringArray(R.array.device_settings_activity_profile_blocks_spinner_items))
            adapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
            setAdapter(adapter)

            // selectedModel is a position in the resource array of block models.
            setSelection(command.selectedModel)

            // Receives the sheet view as well as the command, so it can act on the sheet when the
            // model changes.
            onItemSelectedListener = ActivityBlocksSelectionListener(command, sheetView, holder)
        }
    }

    /**
     * Every radio row shares one two-button layout. Types listed here relabel the buttons; any
     * other type keeps the layout's labels.
     */
    private fun bindRadioCell(holder: DeviceSettingsViewHolder, command: CellBoolValueCommand) {
        holder.itemView?.apply {
            when (command.type) {
                SettingsCommandType.SIREN_TURN_ON -> {
                    findViewById<RadioButton>(R.id.settingsRadioButton1).setText(R.string.device_settings_siren_turn_on_radio1)
                    findViewById<RadioButton>(R.id.settingsRadioButton2).setText(R.string.device_settings_siren_turn_on_radio2)
                }
                SettingsCommandType.BEACON_TURN_ON -> {
                    findViewById<RadioButton>(R.id.settingsRadioButton1).setText(R.string.device_settings_beacon_turn_on_radio1)
                    findViewById<RadioButton>(R.id.settingsRadioButton2).setText(R.string.device_settings_beacon_turn_on_radio2)
                }
                SettingsCommandType.GUARD_UPR -> {
                    findViewById<RadioButton>(R.id.settingsRadioButton1).setText(R.string.device_settings_guard_upr_radio1)
                    findViewById<RadioButton>(R.id.settingsRadioButton2).setText(R.string.device_settings_guard_upr_radio2)
                }
                SettingsCommandType.AUTO_ANSWER -> {
                    findViewById<RadioButton>(R.id.settingsRadioButton1).setText(R.string.device_settings_auto_answer_radio1)
                    findViewById<RadioButton>(R.id.settingsRadioButton2).setText(R.string.device_settings_auto_answer_radio2)
                }
                SettingsCommandType.PREFIX -> {
                    findViewById<RadioButton>(R.id.settingsRadioButton1).setText(R.string.device_settings_prefix_radio1)
                    findViewById<RadioButton>(R.id.settingsRadioButton2).setText(R.string.device_settings_prefix_radio2)
                }
                SettingsCommandType.SMS_DUPLICATION -> {
                    findViewById<RadioButton>(R.id.settingsRadioButton1).setText(R.string.device_settings_sms_duplication_radio1)
                    findViewById<RadioButton>(R.id.settingsRadioButton2).setText(R.string.device_settings_sms_duplication_radio2)
                }
            }

            // The listener is removed before check(), so restoring the stored choice does not
            // reach RadioCellListener. selectedIndex 0 checks the first button, and any other
            // value checks the second.
            findViewById<RadioGroup>(R.id.settingsRadioGroup).setOnCheckedChangeListener(null)
            findViewById<RadioGroup>(R.id.settingsRadioGroup).check(if (command.selectedIndex == 0)
                R.id.settingsRadioButton1 else R.id.settingsRadioButton2)
            findViewById<RadioGroup>(R.id.settingsRadioGroup).setOnCheckedChangeListener(RadioCellListener(command, holder))
        }
    }

    /**
     * Two independent radio groups, each with its own send button. Their button states (send1State
     * and send2State) are kept on the command instead of in the shared request, send and delete
     * buttons.
     */
    private fun bindSmsConfirmCell(holder: DeviceSettingsViewHolder, command: SmsConfirmCommand) {
        holder.itemView?.apply {
            findViewById<RadioGroup>(R.id.settingsRadioGroup1).setOnCheckedChangeListener(null)
            findViewById<RadioGroup>(R.id.settingsRadioGroup1).check(if (command.selectedIndex1 == 0)
                R.id.settingsRadioButton11 else R.id.settingsRadioButton12)
            findViewById<RadioGroup>(R.id.settingsRadioGroup1).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    // Changing a choice resets that group's send button to DEFAULT directly on the
                    // view, without a rebind.
                    command.selectedIndex1 = if (checkedId == R.id.settingsRadioButton11) 0 else 1
                    command.send1State = ButtonState.DEFAULT
                    holder.itemView.findViewById<StateButton>(R.id.send1Button).state = command.send1State
                }
            })
            // The group's radios are disabled while its send is in WAIT, so the choice cannot
            // change mid-send.
            findViewById<RadioButton>(R.id.settingsRadioButton11).isEnabled = command.send1State != ButtonState.WAIT
            findViewById<RadioButton>(R.id.settingsRadioButton12).isEnabled = command.send1State != ButtonState.WAIT

            findViewById<RadioGroup>(R.id.settingsRadioGroup2).setOnCheckedChangeListener(null)
            findViewById<RadioGroup>(R.id.settingsRadioGroup2).check(if (command.selectedIndex2 == 0)
                R.id.settingsRadioButton21 else R.id.settingsRadioButton22)
            findViewById<RadioGroup>(R.id.settingsRadioGroup2).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    command.selectedIndex2 = if (checkedId == R.id.settingsRadioButton21) 0 else 1
                    command.send2State = ButtonState.DEFAULT
                    holder.itemView.findViewById<StateButton>(R.id.send2Button).state = command.send2State
                }
            })
            findViewById<RadioButton>(R.id.settingsRadioButton21).isEnabled = command.send2State != ButtonState.WAIT
            findViewById<RadioButton>(R.id.settingsRadioButton22).isEnabled = command.send2State != ButtonState.WAIT

            findViewById<StateButton>(R.id.send1Button).state = command.send1State
            // Sends a new SMS_CONFIRM command that carries only the first group's index, with
            // isSet true. The row's own command keeps the WAIT state. SMS_CONFIRM.ordinal is this
            // row's position.
            findViewById<StateButton>(R.id.send1Button).setOnClickListener {
                val cmd = SmsConfirmCommand(SettingsCommandType.SMS_CONFIRM)
                cmd.selectedIndex1 = command.selectedIndex1
                cmd.isSet = true
                command.send1State = ButtonState.WAIT
                notifyItemChanged(SettingsCommandType.SMS_CONFIRM.ordinal)
                sendCommandClosure(cmd)
            }
            findViewById<StateButton>(R.id.send2Button).state = command.send2State
            // The second group sends its own new command with only selectedIndex2, and isSet
            // false.
            findViewById<StateButton>(R.id.send2Button).setOnClickListener {
                val cmd = SmsConfirmCommand(SettingsCommandType.SMS_CONFIRM)
                cmd.selectedIndex2 = command.selectedIndex2
                cmd.isSet = false
                command.send2State = ButtonState.WAIT
                notifyItemChanged(SettingsCommandType.SMS_CONFIRM.ordinal)
                sendCommandClosure(cmd)
            }
        }
    }

    /**
     * DELAY gets a numeric keyboard, a delay prefix and no second hint. Every other type bound
     * here gets a phone keyboard, the balance-code prefix and the second hint.
     */
    private fun bindInputCell(holder: DeviceSettingsViewHolder, command: CellValueCommand) {
        if (command.type == SettingsCommandType.DELAY) {
            holder.itemView.findViewById<TextView>(R.id.deviceSettingsPrefixTextView).setText(R.string.device_settings_delay_prefix)
            holder.itemView.findViewById<TextView>(R.id.deviceSettingsHint2TextView).visibility = View.GONE
            holder.editText?.inputType = InputType.TYPE_CLASS_NUMBER
            holder.editText?.setHint(R.string.device_settings_delay_input_hint)
        } else {
            holder.itemView.findViewById<TextView>(R.id.deviceSettingsPrefixTextView).setText(R.string.device_settings_balance_code_prefix)
            holder.itemView.findViewById<TextView>(R.id.deviceSettingsHint2TextView).visibility = View.VISIBLE
            holder.editText?.inputType = InputType.TYPE_CLASS_PHONE
            holder.editText?.setHint(R.string.device_settings_balance_code_input_hint)
        }

        // The handler is detached while the stored value is written, as in the other text cells.
        holder.onTextChange = null
        holder.editText?.setText(command.value)
        holder.onTextChange = InputCellHandler(command, holder)
    }

    /**
     * Binds a text field, a type spinner and a zone spinner. The list of zones depends on the
     * selected type.
     */
    private fun bindGuardTextCell(holder: DeviceSettingsViewHolder, command: GuardTextCommand) {
        holder.onTextChange = null
        holder.editText?.setText(command.text)
        holder.onTextChange = GuardTextCellHandler(command)

        holder.itemView?.apply {
            findViewById<Spinner>(R.id.deviceSettingsSpinner1).onItemSelectedListener = null
            // Inside apply, context resolves to the item view's context, because the View is the
            // innermost receiver.
            val adapter = ArrayAdapter(context, R.layout.item_spinner, context.resources.getStringArray(R.array.device_settings_guard_text_items))
            adapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
            findViewById<Spinner>(R.id.deviceSettingsSpinner1).adapter = adapter
            findViewById<Spinner>(R.id.deviceSettingsSpinner1).setSelection(command.selectedType)
            findViewById<Spinner>(R.id.deviceSettingsSpinner1).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Type 1 on a device below version 315.2 calls versionClosure, and the rebind
                    // puts the spinner back on the stored type, so that choice is refused.
                    if (position == 1 && device.version < 315.2) {
                        versionClosure()
                        notifyItemChanged(SettingsCommandType.GUARD_TEXT.ordinal)
                    } else if (position != command.selectedType) {
                        command.selectedType = position
                        // Type 0 uses wiredItems and any other type uses guardItems. The zone is
                        // cleared so the rebind shows the placeholder.
                        command.zoneItems = if (position == 0) command.wiredItems else command.guardItems
                        command.selectedZone = null
                        notifyItemChanged(SettingsCommandType.GUARD_TEXT.ordinal)
                    }
                }
            }

            findViewById<Spinner>(R.id.deviceSettingsSpinner2).onItemSelectedListener = null
            // The placeholder is appended at index zoneItems.size, and a null selectedZone selects
            // it; with 4 zones, the placeholder sits at index 4.
            findViewById<Spinner>(R.id.deviceSettingsSpinner2).adapter =
                    HintArrayAdapter(context, R.layout.item_spinner, command.zoneItems + arrayOf(context.getString(R.string.device_settings_guard_text_spinner_hint)))
                            .apply { setDropDownViewResource(R.layout.item_spinner_drop_down) }
            findViewById<Spinner>(R.id.deviceSettingsSpinner2).setSelection(command.selectedZone
                    ?: command.zoneItems.size)
            findViewById<Spinner>(R.id.deviceSettingsSpinner2).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Selecting the placeholder (position equal to zoneItems.size) is ignored, so
                    // the previous zone is kept.
                    if ((command.selectedZone == null || position != command.selectedZone)
                            && position < command.zoneItems.size) {
                        command.selectedZone = position
                    }
                }
            }

            // Validates and sends, but unlike the shared buttons it neither changes the command
            // state nor rebinds the row.
            findViewById<StateButton>(R.id.guardTextSendButton).setOnClickListener {
                val validationResult = command.isSendValid()
                if (validationResult.isValid) {
                    sendCommandClosure(command)
                } else {
                    commandInvalidClosure(validationResult)
                }
            }
        }
    }

    /**
     * The spinner lists zones from 1 to zonesNumber, and selectedNum stores the zero-based
     * position; with 3 zones it shows "1", "2", "3".
     */
    private fun bindChangeBordersCell(holder: DeviceSettingsViewHolder, command: ChangeBordersCommand) {
        val zonesNumber = device.zonesNumber()

        (holder.spinner ?: fail()).apply {
            onItemSelectedListener = null
            val numberItems = Array<String>(zonesNumber) { (it + 1).toString() }
            val adapter = ArrayAdapter(this@DeviceSettingsAdapter.context, R.layout.item_spinner, numberItems)
            adapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
            setAdapter(adapter)

            setSelection(command.selectedNum)
            setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (position != command.selectedNum) {
                        command.selectedNum = position

                        // getOrNull makes a zone with no stored borders show two empty fields
                        // instead of failing; stored numbers are shown as plain strings.
                        val zoneBorders = command.zoneValues.getOrNull(command.selectedNum)
                        command.topValue = zoneBorders?.topValue?.let { "$it" } ?: ""
                        command.bottomValue = zoneBorders?.bottomValue?.let { "$it" } ?: ""
                        // Resets the send button, then rebinds so the new top and bottom values
                        // are written into the edit texts.
                        command.sendState = ButtonState.DEFAULT

                        notifyItemChanged(SettingsCommandType.CHANGE_BORDERS.ordinal)
                    }
                }
            })
        }

        // Both handlers are cleared before the fields are filled, then attached again.
        holder.onTextChange = null
        holder.onTextChange2 = null
        holder.editText?.setText(command.topValue)
        holder.editText2?.setText(command.bottomValue)
        holder.onTextChange = TopValueChangeListener(command, holder)
        holder.onTextChange2 = BottomValueChangeListener(command, holder)
    }

    /**
     * DEL_KEY shows the delete button and the main hint. Every other type bound here shows the
     * send button and the second hint instead. This overrides the hint visibility that
     * onBindViewHolder set.
     */
    private fun bindKeyCell(holder: DeviceSettingsViewHolder, command: KeyCommand) {
        val delKey = command.type == SettingsCommandType.DEL_KEY
        if (delKey) {
            holder.itemView.findViewById<TextView>(R.id.hint2TextView).visibility = View.GONE
            holder.sendButton?.visibility = View.GONE
            holder.deleteButton?.visibility = View.VISIBLE
            holder.hintTextView?.visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.hint2TextView).visibility = View.VISIBLE
            holder.deleteButton?.visibility = View.GONE
            holder.sendButton?.visibility = View.VISIBLE
            holder.hintTextView?.visibility = View.GONE
        }

        holder.spinner?.onItemSelectedListener = null
        holder.spinner?.apply {
            // Six entries, "1" to "6"; selectedIndex is the zero-based position.
            val numberItems = Array<String>(6) { (it + 1).toString() }
            val adapter = ArrayAdapter(this@DeviceSettingsAdapter.context, R.layout.item_spinner, numberItems)
            adapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
            setAdapter(adapter)
        }

        holder.spinner?.setSelection(command.selectedIndex)
        holder.spinner?.onItemSelectedListener = KeyCellListener(command, holder)
    }

    private fun bindSensitivityCell(holder: DeviceSettingsViewHolder, command: SensitivityCommand) {
        holder.spinner?.onItemSelectedListener = null
        holder.spinner?.apply {
            // Fifteen levels, "1" to "15"; selectedLevel is the zero-based position, 0 to 14.
            val items = Array<String>(15) { (it + 1).toString() }
            val adapter = ArrayAdapter(this@DeviceSettingsAdapter.context, R.layout.item_spinner, items)
            adapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
            setAdapter(adapter)
        }

        holder.spinner?.setSelection(command.selectedLevel)
        holder.spinner?.onItemSelectedListener = SensitivityCellListener(command, holder)
    }

    /**
     * The stored value counts half steps and is shown multiplied by 0.5. A null value means
     * nothing has been read yet, so an overlay asks for a request first.
     */
    private fun bindCorrectionCell(holder: DeviceSettingsViewHolder, command: CorrectionCommand) {
        val value = command.value
        if (value == null) {
            holder.correctionOverlayLayout!!.visibility = View.VISIBLE
            holder.correctionOverlayLayout!!.setOnClickListener {
                showAlert(R.string.correction_request_needed_title, R.string.correction_request_needed_message)
            }
        } else {
            if (value < 0) {
                // Negative values already carry their sign; for example -3 shows "-1.5", and the
                // branch below turns 4 into "+2.0".
                holder.editText!!.setText("" + (value * 0.5))
            } else {
                holder.editText!!.setText("+" + (value * 0.5))
            }
            // Editing happens through a click listener that gets the adapter, the current raw
            // value and the command.
            holder.editText?.setOnClickListener(CorrectionClickListener(this, value, command))
            holder.correctionOverlayLayout!!.visibility = View.GONE
        }

        // This cell sets the overlay by its own state check and gives it
        // CorrectionNoOpClickListener.
        if (command.state == CommandState.DEFAULT) {
            holder.overlayView!!.visibility = View.GONE
        } else {
            holder.overlayView!!.visibility = View.VISIBLE
            holder.overlayView!!.setOnClickListener(CorrectionNoOpClickListener)
        }
    }

    /**
     * Both dayStart and nightStart must be known; if either is null, the whole cell is covered by
     * the request-needed overlay.
     */
    private fun bindCorrectionBordersCell(holder: DeviceSettingsViewHolder, command: CorrectionBordersCommand) {
        val dayStart = command.dayStart
        val nightStart = command.nightStart
        if (dayStart == null || nightStart == null) {
            holder.correctionOverlayLayout!!.visibility = View.VISIBLE
            holder.correctionOverlayLayout!!.setOnClickListener {
                showAlert(R.string.correction_request_needed_title, R.string.correction_request_needed_message)
            }
        } else {
            holder.editText?.setText("" + command.dayStart)
            holder.editText2?.setText("" + command.nightStart)
            // Each field opens its own click listener, which gets the adapter, its current value,
            // the command and the holder.
            holder.editText?.setOnClickListener(DayStartClickListener(this, dayStart, command, holder))
            holder.editText2?.setOnClickListener(NightStartClickListener(this, nightStart, command, holder))
            holder.correctionOverlayLayout!!.visibility = View.GONE
        }

        if (command.state == CommandState.DEFAULT) {
            holder.overlayView!!.visibility = View.GONE
        } else {
            holder.overlayView!!.visibility = View.VISIBLE
            holder.overlayView!!.setOnClickListener(BordersNoOpClickListener)
        }
    }

    /**
     * Three slots, "1" to "3". Each slot's value in tempValues may be null on its own, so the
     * overlay is decided for the slot that is selected.
     */
    private fun bindCorrectionGistCell(holder: DeviceSettingsViewHolder, command: CorrectionGistCommand) {
        holder.spinner?.onItemSelectedListener = null
        holder.spinner?.apply {
            val items = Array<String>(3) { (it + 1).toString() }
            val adapter = ArrayAdapter(this@DeviceSettingsAdapter.context, R.layout.item_spinner, items)
            adapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
            setAdapter(adapter)
        }
        holder.spinner?.setSelection(command.selectedIndex)

        holder.spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Switching slots resets the buttons and rebinds so the newly selected slot's
                // value or overlay is shown.
                if (position != command.selectedIndex) {
                    command.selectedIndex = position
                    command.resetButtons()
                    notifyItemChanged(SettingsCommandType.CORRECTION_GIST.ordinal)
                }
            }
        }

        val value = command.tempValues[command.selectedIndex]
        if (value == null) {
            holder.correctionOverlayLayout!!.visibility = View.VISIBLE
            holder.correctionOverlayLayout!!.setOnClickListener {
                showAlert(R.string.correction_request_needed_title, R.string.correction_request_needed_message)
            }
        } else {
            // Shown as the raw value times 0.5, with no leading plus sign, unlike the correction
            // cell; for example 5 shows "2.5".
            holder.editText?.setText("" + (value * 0.5))
            holder.editText?.setOnClickListener(CorrectionGistClickListener(this, value, command))
            holder.correctionOverlayLayout!!.visibility = View.GONE
        }

        if (command.state == CommandState.DEFAULT) {
            holder.overlayView!!.visibility = View.GONE
        } else {
            holder.overlayView!!.visibility = View.VISIBLE
            holder.overlayView!!.setOnClickListener(GistNoOpClickListener)
        }
    }

    /**
     * Routes a device response to one row by its command type and, for cell-value responses, by
     * its cell index. Unmatched responses are ignored.
     */
    fun setState(response: Response) {
        val cmdType = when (response.type) {
            CommandType.REQUEST_CELL_VALUE -> {
                when (response.index) {
                    in 10..19 -> SettingsCommandType.SMS_DIST_LIST
                    in 20..29 -> SettingsCommandType.CALL_LIST
                    50 -> SettingsCommandType.ACTIVITY_PROFILE
                    52 -> SettingsCommandType.ACTIVITY_PROFILE_WIRELESS
                    36 -> SettingsCommandType.SIREN_TURN_ON
                    39 -> SettingsCommandType.BEACON_TURN_ON
                    51 -> SettingsCommandType.GUARD_UPR
                    33 -> SettingsCommandType.AUTO_ANSWER
                    30 -> SettingsCommandType.PREFIX
                    // Both cell indexes 34 and 35 update the single SMS_CONFIRM row.
                    34, 35 -> SettingsCommandType.SMS_CONFIRM
                    31 -> SettingsCommandType.DELAY
                    48 -> SettingsCommandType.BALANCE_CODE
                    49 -> SettingsCommandType.SENSITIVITY_LVL
                    in 40..45 -> {
                        // Cells 40 to 45 go to both key rows, which are updated and redrawn here;
                        // the branch yields null so the shared step at the end is skipped.
                        val delPos = SettingsCommandType.DEL_KEY.ordinal
                        val addPos = SettingsCommandType.ADD_KEY.ordinal
                        commands[delPos].handleResponse(response)
                        commands[addPos].handleResponse(response)
                        notifyItemChanged(delPos)
                        notifyItemChanged(addPos)
                        null
                    }
                    else -> null
                }
            }
            // These response types map straight to one row, whatever their index.
            CommandType.B_CELL_VALUE -> SettingsCommandType.ACTIVITY_PROFILE_BLOCKS
            CommandType.REQUEST_BORDER_VALUES -> SettingsCommandType.CHANGE_BORDERS
            CommandType.DEL_SENSORS -> SettingsCommandType.DEL_SENSORS
            CommandType.DEL_BLOCKS -> SettingsCommandType.DEL_BLOCKS
            CommandType.E_CELL_VALUE -> {
                when (response.index) {
                    in 291..292 -> {
                        SettingsCommandType.CORRECTION_BORDERS
                    }
                    in 61..63 -> SettingsCommandType.CORRECTION_GIST
                    293 -> SettingsCommandType.SMS_DUPLICATION
                    117 -> SettingsCommandType.CORRECTION
                    else -> null
                }
            }
            else -> null
        }
        // For example, a REQUEST_CELL_VALUE response with index 12 resolves to SMS_DIST_LIST, and
        // that type's ordinal is the row position that is updated and redrawn.
        cmdType?.apply {
            val position = cmdType.ordinal
            commands[position].handleResponse(response)
            notifyItemChanged(position)
        }
    }

    /**
     * commandIndex is used directly as the adapter position. The command returns to DEFAULT with
     * its buttons reset, which removes the busy overlay on rebind.
     */
    fun commandCanceled(sendResult: CommandSendResult) {
        val command = commands[sendResult.commandIndex]
        command.state = CommandState.DEFAULT
        command.resetButtons()
        // SMS confirm keeps separate states for its two send buttons, so both are cleared as well.
        if (command is SmsConfirmCommand) {
            command.send1State = ButtonState.DEFAULT
            command.send2State = ButtonState.DEFAULT
        }
        notifyItemChanged(sendResult.commandIndex)
    }
}

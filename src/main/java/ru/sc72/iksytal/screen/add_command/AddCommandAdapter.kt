/*
 * A RecyclerView adapter that shows one expandable card for each ManageCommandType, each card
 * built for the given device. getItemViewType picks a card variant from the command's class.
 * onCreateViewHolder builds the shared card and appends the partial layouts that variant needs.
 * onBindViewHolder fills in the text, wires the controls to write into the command object, and
 * passes that command to saveClickClosure when the card's button is tapped. Expansion state lives
 * in the adapter, indexed by position, so it survives holder recycling. The three lateinit
 * closures must be assigned before any callback that uses them fires, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
package ru.sc72.iksytal.screen.add_command

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.screen.add_command.commands.BalanceCommand
import ru.sc72.iksytal.screen.add_command.commands.BlockReportCommand
import ru.sc72.iksytal.screen.add_command.commands.CustomCommand
import ru.sc72.iksytal.screen.add_command.commands.ManageCommand
import ru.sc72.iksytal.screen.add_command.commands.ManageCommandType
import ru.sc72.iksytal.screen.add_command.commands.ManageRelayCommand
import ru.sc72.iksytal.screen.add_command.commands.RadioCommand
import ru.sc72.iksytal.utils.fail

class AddCommandAdapter(val context: Context, val device: Device) : RecyclerView.Adapter<AddCommandViewHolder>() {
    companion object {
        /**
         * Used for any command that matches none of the five specialised classes; that card has
         * only the button.
         */
        private const val ITEM_TYPE_DEFAULT = 0
        private const val ITEM_TYPE_RADIO = 1
        private const val ITEM_TYPE_BALANCE = 2
        private const val ITEM_TYPE_BLOCK_REPORT = 3
        private const val ITEM_TYPE_RELAY = 4
        private const val ITEM_TYPE_CUSTOM = 5
    }

    /**
     * Called only when a card expands, with its position and whether it is the final card in the
     * list.
     */
    lateinit var scrollToBottomClosure: ((itemPosition: Int, isLastItem: Boolean) -> Unit)
    /**
     * Called when the user taps the overlay of a card whose command needs a newer device version.
     */
    lateinit var versionErrorClosure: (() -> Unit)
    /**
     * Receives the command after the card's inputs have been copied into it.
     */
    lateinit var saveClickClosure: ((command: ManageCommand) -> Unit)

    private val inflater = LayoutInflater.from(context)
    /**
     * Holds one command per enum constant, in declaration order. Positions index commands, titles,
     * hints and isExpanded in parallel, so both string arrays need at least as many entries as the
     * enum has constants, or binding throws ArrayIndexOutOfBoundsException.
     */
    private val commands = ManageCommandType.values().map { it.command(device) }.toTypedArray()
    /**
     * Each position starts collapsed; the flags are kept here rather than in holders because
     * holders are reused for other positions.
     */
    private val isExpanded = Array(commands.size) { false }
    private val titles = context.resources.getStringArray(R.array.add_command_titles)
    private val hints = context.resources.getStringArray(R.array.add_command_hints)

    override fun getItemCount() = commands.size

    /**
     * The first matching is-branch wins, and any other ManageCommand subtype gets the default
     * card.
     */
    override fun getItemViewType(position: Int) = when (commands[position]) {
        is RadioCommand         -> ITEM_TYPE_RADIO
        is BalanceCommand       -> ITEM_TYPE_BALANCE
        is BlockReportCommand   -> ITEM_TYPE_BLOCK_REPORT
        is ManageRelayCommand   -> ITEM_TYPE_RELAY
        is CustomCommand        -> ITEM_TYPE_CUSTOM
        else                    -> ITEM_TYPE_DEFAULT
    }

    /**
     * Every variant starts from item_add_command and inflates its partials into
     * addCommandContentView with attachToRoot true, so they stack in call order; the balance card
     * gets the radio group with the input below it. Only the relay variant returns
     * RelayManageViewHolder, which the cast in onBindViewHolder depends on.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): AddCommandViewHolder {
        when (viewType) {
            ITEM_TYPE_RADIO -> {
                val view = inflater.inflate(R.layout.item_add_command, parent, false)
                inflater.inflate(R.layout.partial_command_radiogroup, view.findViewById<LinearLayout>(R.id.addCommandContentView), true)
                return AddCommandViewHolder(view)
            }

            ITEM_TYPE_BALANCE -> {
                val view = inflater.inflate(R.layout.item_add_command, parent, false)
                inflater.inflate(R.layout.partial_command_radiogroup, view.findViewById<LinearLayout>(R.id.addCommandContentView), true)
                inflater.inflate(R.layout.partial_command_input, view.findViewById<LinearLayout>(R.id.addCommandContentView), true)
                return AddCommandViewHolder(view)
            }

            ITEM_TYPE_BLOCK_REPORT -> {
                val view = inflater.inflate(R.layout.item_add_command, parent, false)
                inflater.inflate(R.layout.partial_command_input, view.findViewById<LinearLayout>(R.id.addCommandContentView), true)
                return AddCommandViewHolder(view)
            }

            ITEM_TYPE_RELAY -> {
                val view = inflater.inflate(R.layout.item_add_command, parent, false)
                inflater.inflate(R.layout.partial_command_relay_manage, view.findViewById<LinearLayout>(R.id.addCommandContentView), true)
                return RelayManageViewHolder(view)
            }

            ITEM_TYPE_CUSTOM -> {
                val view = inflater.inflate(R.layout.item_add_command, parent, false)
                inflater.inflate(R.layout.partial_command_custom, view.findViewById<LinearLayout>(R.id.addCommandContentView), true)
                return AddCommandViewHolder(view)
            }

            else -> {
                return AddCommandViewHolder(inflater.inflate(R.layout.item_add_command, parent, false))
            }
        }
    }

    override fun onBindViewHolder(holder: AddCommandViewHolder, position: Int) {
        val command = commands[position]

        holder.onNameChangeClosure = null // Чтобы не сохранялось старое имя
        holder.titleTextView.text = titles[position]
        // The safe call skips the hint when the holder has no hint view.
        holder.hintTextView?.text = hints[position]

        // Dispatches on the holder's view type; the casts hold because both the view type and the
        // command come from the same commands entry for this position.
        when (holder.itemViewType) {
            ITEM_TYPE_RADIO         -> bindRadioGroup(holder, command as RadioCommand)
            ITEM_TYPE_BALANCE       -> bindBalanceRequest(holder, command as BalanceCommand)
            ITEM_TYPE_BLOCK_REPORT  -> bindBlockReport(holder, command as BlockReportCommand)
            ITEM_TYPE_CUSTOM        -> bindCustomCommand(holder, command as CustomCommand)
            ITEM_TYPE_RELAY         -> bindRelay(holder as RelayManageViewHolder, command as ManageRelayCommand)
            ITEM_TYPE_DEFAULT       -> {
                // The default card saves the command as it is, with no input copied in.
                holder.itemView.findViewById<Button>(R.id.button).setOnClickListener { saveClickClosure(command) }
            }
        }

        // Restored from the adapter array so a recycled holder shows this position's state instead
        // of the previous one's.
        holder.isExpanded = isExpanded[position]
        // Captures position at bind time. For example, expanding the card at position 5 of 6
        // stores true in isExpanded[5] and calls scrollToBottomClosure(5, true); collapsing only
        // records false.
        holder.stateChangeClosure = { newValue ->
            isExpanded[position] = newValue
            if (newValue) {
                scrollToBottomClosure(position, position == commands.size - 1)
            }
        }
        // Installed after the earlier reset so a rename writes only into this position's command.
        holder.onNameChangeClosure = { newName -> command.name = newName }

        // A visible overlay covers the card when the command's minVersion is above the device
        // version, and a tap on it reports through versionErrorClosure. Otherwise it is hidden
        // explicitly, because a recycled holder may still show it.
        if (device.version < command.minVersion()) {
            holder.overlayView.visibility = View.VISIBLE
            holder.overlayView.setOnClickListener { versionErrorClosure() }
        } else {
            holder.overlayView.visibility = View.GONE
        }
    }

    /**
     * Both two-option command types share one radio layout; the labels and hints are chosen by
     * command.type, and any other type reaches fail().
     */
    private fun bindRadioGroup(holder: AddCommandViewHolder, command: RadioCommand) {
        val card = holder.itemView
        val type = command.type
        when (type) {
            ManageCommandType.REQUEST_REPORT -> {
                card.findViewById<RadioButton>(R.id.addCommandRadioButton1).setText(R.string.add_command_request_report_radio_1_title)
                card.findViewById<RadioButton>(R.id.addCommandRadioButton2).setText(R.string.add_command_request_report_radio_2_title)
                card.findViewById<TextView>(R.id.addCommandRadio1TextView).setText(R.string.add_command_request_report_radio_1_hint)
                card.findViewById<TextView>(R.id.addCommandRadio2TextView).setText(R.string.add_command_request_report_radio_2_hint)
                // The hint is set to hidden or visible in both branches because a reused holder
                // keeps whatever visibility it last had.
                holder.hintTextView?.visibility = View.GONE
            }
            ManageCommandType.MANAGE_OUTPUT -> {
                card.findViewById<RadioButton>(R.id.addCommandRadioButton1).setText(R.string.add_command_output_radio_1_title)
                card.findViewById<RadioButton>(R.id.addCommandRadioButton2).setText(R.string.add_command_output_radio_2_title)
                card.findViewById<TextView>(R.id.addCommandRadio1TextView).setText(R.string.add_command_output_radio_1_hint)
                card.findViewById<TextView>(R.id.addCommandRadio2TextView).setText(R.string.add_command_output_radio_2_hint)
                holder.hintTextView?.visibility = View.VISIBLE
            }
            else -> fail()
        }

        // The old listener is cleared before check() so the programmatic selection cannot write an
        // index into the command from a previous binding.
        card.findViewById<RadioGroup>(R.id.addCommandRadioGroup).setOnCheckedChangeListener(null)
        // A selectedIndex of 0 selects the first button, and any other value selects the second.
        card.findViewById<RadioGroup>(R.id.addCommandRadioGroup).check(
                if (command.selectedIndex == 0)
                    R.id.addCommandRadioButton1
                else
                    R.id.addCommandRadioButton2)

        card.findViewById<RadioGroup>(R.id.addCommandRadioGroup).setOnCheckedChangeListener { _, checkedId ->
            command.selectedIndex = if (checkedId == R.id.addCommandRadioButton1) 0 else 1
        }

        card.findViewById<Button>(R.id.button).setOnClickListener { saveClickClosure(command) }
    }

    private fun bindBalanceRequest(holder: AddCommandViewHolder, command: BalanceCommand) {
        val card = holder.itemView
        card.findViewById<RadioButton>(R.id.addCommandRadioButton1).setText(R.string.add_command_balance_radio_1_title)
        card.findViewById<RadioButton>(R.id.addCommandRadioButton2).setText(R.string.add_command_balance_radio_2_title)
        card.findViewById<TextView>(R.id.addCommandRadio1TextView).setText(R.string.add_command_balance_radio_1_hint)
        card.findViewById<TextView>(R.id.addCommandRadio2TextView).setText(R.string.add_command_balance_radio_2_hint)
        // Installed before check(), so a check() that changes the selection runs this listener.
        // That keeps the input field's visibility in line with selectedIndex: index 1 checks
        // button 2, which shows addCommandInputView.
        card.findViewById<RadioGroup>(R.id.addCommandRadioGroup).setOnCheckedChangeListener { _, checkedId ->
            command.selectedIndex = if (checkedId == R.id.addCommandRadioButton1) 0 else 1
            card.findViewById<LinearLayout>(R.id.addCommandInputView).visibility =
                    if (checkedId == R.id.addCommandRadioButton1) View.GONE else View.VISIBLE
        }
        card.findViewById<RadioGroup>(R.id.addCommandRadioGroup).check(
                if (command.selectedIndex == 0)
                    R.id.addCommandRadioButton1
                else
                    R.id.addCommandRadioButton2)
        // The second option is enabled only when device.version is at least 315.2; a device on
        // 315.1, for example, gets it disabled.
        card.findViewById<RadioButton>(R.id.addCommandRadioButton2).isEnabled = device.version >= 315.2
        card.findViewById<EditText>(R.id.addCommandInputEditText).setHint(R.string.add_command_balance_code_hint)
        // Shows a phone-style keypad for the code.
        card.findViewById<EditText>(R.id.addCommandInputEditText).inputType = InputType.TYPE_CLASS_PHONE
        card.findViewById<Button>(R.id.button).setOnClickListener {
            // The code is read only when the button is tapped, not while the user types.
            command.code = card.findViewById<EditText>(R.id.addCommandInputEditText).text.toString()
            saveClickClosure(command)
        }
    }

    /**
     * This card uses only the input partial: its hint line is hidden, a prefix label is shown, and
     * a numeric keyboard is used.
     */
    private fun bindBlockReport(holder: AddCommandViewHolder, command: BlockReportCommand) {
        val card = holder.itemView
        card.findViewById<TextView>(R.id.addCommandInputHintTextView).visibility = View.GONE
        card.findViewById<TextView>(R.id.addCommandInputPrefixTextView).setText(R.string.add_command_block_prefix)
        card.findViewById<EditText>(R.id.addCommandInputEditText).setHint(R.string.add_command_block_hint)
        card.findViewById<EditText>(R.id.addCommandInputEditText).inputType = InputType.TYPE_CLASS_NUMBER
        card.findViewById<Button>(R.id.button).setOnClickListener {
            // The block number is stored as the raw entered text, without parsing.
            command.blockNumber = card.findViewById<EditText>(R.id.addCommandInputEditText).text.toString()
            saveClickClosure(command)
        }
    }

    /**
     * Every field is read from the holder's views at tap time, and the spinners are saved as
     * selected positions rather than values. Nothing from the command is written back into the
     * views on bind.
     */
    private fun bindRelay(holder: RelayManageViewHolder, command: ManageRelayCommand) {
        holder.itemView.findViewById<Button>(R.id.button).setOnClickListener {
            command.relayNumber = holder.relayNumberEditText.text.toString()
            command.spinner1Index = holder.blockSpinner.selectedItemPosition
            command.blockNumber = holder.blockNumberEditText.text.toString()
            command.spinner2Index = holder.modeSpinner.selectedItemPosition
            command.time = holder.timeEditText.text.toString()

            saveClickClosure(command)
        }
    }

    /**
     * The command text and the checkbox state are copied into the command only when the button is
     * tapped.
     */
    private fun bindCustomCommand(holder: AddCommandViewHolder, command: CustomCommand) {
        val view = holder.itemView

        view.findViewById<Button>(R.id.button).setOnClickListener {
            command.text = view.findViewById<EditText>(R.id.customCommandEditText).text.toString()
            command.isPasswordNeeded = view.findViewById<CheckBox>(R.id.customCommandCheckbox).isChecked
            saveClickClosure(command)
        }
    }

}

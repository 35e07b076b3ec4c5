/*
 * Row for a relay-management command with a relay number, a block choice with an optional block
 * number, and a mode choice with an optional time. Two spinners load their items from string-array
 * resources, and each one shows or hides a dependent input when its selection changes.
 * relayFields() copies the current state of all five inputs into a new RelayCommandFields object,
 * leaving any checking to whoever uses it.
 */
package ru.sc72.iksytal.screen.add_command

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.RelayCommandFields

class RelayManageViewHolder(itemView: View) : AddCommandViewHolder(itemView) {

    val relayNumberEditText = itemView.findViewById<EditText>(R.id.addCommandRelayEditText)
    val blockSpinner = itemView.findViewById<Spinner>(R.id.addCommandRelaySpinner1)
    val blockNumberEditText = itemView.findViewById<EditText>(R.id.addCommandRelayBlockEditText)
    val modeSpinner = itemView.findViewById<Spinner>(R.id.addCommandRelaySpinner2)
    val timeEditText = itemView.findViewById<EditText>(R.id.addCommandRelayTimeEditText)
    val blockView = itemView.findViewById<View>(R.id.blockView)
    val timeView = itemView.findViewById<View>(R.id.timeView)

    init {
        val context = itemView.context
        blockSpinner.adapter = ArrayAdapter(context,
                R.layout.item_spinner, context.resources.getStringArray(R
                .array.add_command_relay_spinner_1_items)).apply {
            setDropDownViewResource(R.layout.item_spinner_drop_down)
        }
        modeSpinner.adapter = ArrayAdapter(context,
                R.layout.item_spinner, context.resources.getStringArray(R
                .array.add_command_relay_spinner_2_items)).apply {
            setDropDownViewResource(R.layout.item_spinner_drop_down)
        }
        blockSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id:
            Long) {
                // Position 0 of the block spinner hides the block-number input, and any other
                // position shows it. For example, picking item 1 makes blockView visible.
                blockView.visibility = if(position == 0) View.GONE else View.VISIBLE
            }
        }
        modeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id:
            Long) {
                // Only mode position 1 shows the time input. Position 0 and any position above 1
                // hide it.
                timeView.visibility = if(position == 1) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Copies text and spinner positions as they are, without parsing them. Inputs that are hidden
     * are still copied, so a block number or time left in a hidden view still ends up in the
     * fields.
     */
    fun relayFields(): RelayCommandFields {
        val fields = RelayCommandFields()
        fields.relayNumber = relayNumberEditText.text.toString()
        fields.spinner1Index = blockSpinner.selectedItemPosition
        fields.blockNumber = blockNumberEditText.text.toString()
        fields.spinner2Index = modeSpinner.selectedItemPosition
        fields.time = timeEditText.text.toString()
        return fields
    }
}

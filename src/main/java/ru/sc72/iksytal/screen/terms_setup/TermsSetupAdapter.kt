/*
 * Drives a RecyclerView screen where each row is one CellType value in declaration order: buttons
 * that request and send a set of terms by SMS command, header and reference rows, and spinner rows
 * that edit one term each. Edits go into the adapter's own copy of the terms, and the send button
 * hands them to the send command. setState later parses the device's reply and writes it into the
 * device only while a request or send is waiting. Both commands' button states are shared by every
 * row: while either is WAIT, editable rows are covered by an overlay that calls busyClosure.
 */
package ru.sc72.iksytal.screen.terms_setup

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.model.SmsCommand
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ButtonState
import ru.sc72.iksytal.widget.ExpandableReferenceView
import ru.sc72.iksytal.widget.StateButton

class TermsSetupAdapter(val context: Context, val device: Device) : RecyclerView.Adapter<TermsSetupViewHolder>() {
    /**
     * These host callbacks are lateinit, so a tap on a button or an overlay before they are
     * assigned throws.
     */
    lateinit var showErrorClosure: (Int) -> Unit
    lateinit var sendCommandClosure: (SmsCommand) -> Unit
    lateinit var busyClosure: () -> Unit

    private val inflater = LayoutInflater.from(context)
    private val cells = CellType.values()
    /**
     * Spinner labels: position 0 is the empty term and position n is the sensor label followed by
     * n, so a term value equals its spinner position. Versions below 315.2 get positions 0 to 6,
     * others 0 to 9.
     */
    private val spinnerItems = Array(if (device.version < 315.2) 7 else 10) { if (it == 0) context.getString(R.string.terms_setup_term_empty) else context.getString(R.string.terms_setup_term_sensor) + it.toString() }
    private val requestCommand = TermsRequestCommand()
    /**
     * sendCommand and terms each start from their own copy of device.terms, so spinner edits leave
     * device.terms unchanged until setState accepts a reply.
     */
    private val sendCommand = TermsSendCommand(device.terms.copyOf())
    var terms = device.terms.copyOf()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): TermsSetupViewHolder {
        return TermsSetupViewHolder(when (viewType) {
            ITEM_TYPE_BUTTON -> inflater.inflate(R.layout.item_button, parent, false)
            ITEM_TYPE_SPINNER -> inflater.inflate(R.layout.item_input_spinner, parent, false)
            ITEM_TYPE_HEADER -> inflater.inflate(R.layout.item_header, parent, false)
            ITEM_TYPE_REF -> inflater.inflate(R.layout.item_ref, parent, false)
            else -> fail()
        })
    }

    override fun onBindViewHolder(holder: TermsSetupViewHolder, position: Int) {
        // The position indexes cells directly, so rows follow the CellType declaration order and
        // notifyItemChanged can use ordinals as positions.
        val cell = cells[position]
        when (holder.itemViewType) {
            ITEM_TYPE_BUTTON -> bindButtonCell(holder, cell)
            ITEM_TYPE_HEADER -> (holder.itemView.findViewById(R.id.headerTextView) as TextView).setText(cell.titleId)
            ITEM_TYPE_SPINNER -> bindSpinnerCell(holder, cell, position)
            ITEM_TYPE_REF -> (holder.itemView as ExpandableReferenceView).setText(cell.titleId)
        }
    }

    override fun getItemCount() = cells.size
    /**
     * Every CellType other than REQUEST, SEND, HEADER and REF is shown as a spinner row.
     */
    override fun getItemViewType(position: Int) = when (cells[position]) {
        CellType.REQUEST, CellType.SEND -> ITEM_TYPE_BUTTON
        CellType.HEADER -> ITEM_TYPE_HEADER
        CellType.REF -> ITEM_TYPE_REF
        else -> ITEM_TYPE_SPINNER
    }

    private fun bindButtonCell(holder: TermsSetupViewHolder, cell: CellType) = with(holder.itemView) {
        (findViewById(R.id.button) as StateButton).apply {
            // Both button rows use the same StateButton; each CellType supplies its four titles,
            // and the current state picks which one is shown.
            setTitle(cell.defaultTitleId, cell.waitTitleId, cell.successTitleId, cell.errorTitleId)
        }

        when (cell) {
            CellType.REQUEST -> {
                (findViewById(R.id.button) as StateButton).apply {
                    state = requestCommand.state
                    setOnClickListener {
                        sendCommandClosure(requestCommand)
                        // Starting a request resets the send button and rebinds every row, so the
                        // busy overlays appear everywhere while the reply is awaited.
                        requestCommand.state = ButtonState.WAIT
                        sendCommand.state = ButtonState.DEFAULT
                        notifyDataSetChanged()
                    }
                }
            }
            else -> {
                (findViewById(R.id.button) as StateButton).apply {
                    state = sendCommand.state
                    setOnClickListener {
                        sendCommand.terms = terms // Set all (maybe) changed values
                        sendCommandClosure(sendCommand)
                        sendCommand.state = ButtonState.WAIT
                        requestCommand.state = ButtonState.DEFAULT
                        notifyDataSetChanged()
                    }
                }
            }
        }

        // The overlay covers this button while either command waits, so a second command cannot be
        // started; taps reach busyClosure instead.
        if (requestCommand.state != ButtonState.WAIT && sendCommand.state != ButtonState.WAIT) {
            holder.overlayView.visibility = View.GONE
        } else {
            holder.overlayView.visibility = View.VISIBLE
            holder.overlayView.setOnClickListener { busyClosure() }
        }
    }

    private fun bindSpinnerCell(holder: TermsSetupViewHolder, cell: CellType, position: Int) = with(holder.itemView) {
        (findViewById(R.id.spinnerTitleTextView) as TextView).setText(cell.titleId)

        holder.spinner.setOnItemSelectedListener(null) // Disable listener since we set spinner by program
        // The adapter and selection are reset on every bind because holders are recycled between
        // different spinner rows.
        holder.spinner.adapter = ArrayAdapter(this@TermsSetupAdapter.context, R.layout.item_spinner, spinnerItems).apply {
            setDropDownViewResource(R.layout.item_spinner_drop_down)
        }
        // For example, the row right after RELAY1 gets index 1, so spinner rows must follow RELAY1
        // consecutively for the index to match terms.
        val index = position - CellType.RELAY1.ordinal // Index Start from zero
        holder.spinner.setSelection(terms[index])


        // On versions below 315, the RELAY1 and RELAY3 rows stay covered and report themselves
        // unavailable; this check takes precedence over the busy check.
        if (device.version < 315 && (cell == CellType.RELAY1 || cell == CellType.RELAY3)) {
            holder.overlayView.visibility = View.VISIBLE
            holder.overlayView.setOnClickListener { showErrorClosure(R.string.terms_setup_error_relay_unavailable) }
        } else if (requestCommand.state == ButtonState.WAIT || sendCommand.state == ButtonState.WAIT) {
            holder.overlayView.visibility = View.VISIBLE
            holder.overlayView.setOnClickListener { busyClosure() }
        } else {
            holder.overlayView.visibility = View.GONE

            holder.spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, selectedIndex: Int, id: Long) {
                    // Only a real change counts, so a callback that reports the value already set
                    // by setSelection does nothing. Any edit makes an earlier success or error
                    // stale, so both buttons return to DEFAULT.
                    if (terms[index] != selectedIndex) {
                        terms[index] = selectedIndex
                        if (requestCommand.state != ButtonState.DEFAULT) {
                            requestCommand.state = ButtonState.DEFAULT
                            notifyItemChanged(CellType.REQUEST.ordinal)
                        }
                        if (sendCommand.state != ButtonState.DEFAULT) {
                            sendCommand.state = ButtonState.DEFAULT
                            notifyItemChanged(CellType.SEND.ordinal)
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            })
        }
    }

    /**
     * Feeds a device reply to whichever command is waiting, checking the request first. A parsed
     * reply to a request is taken as is, while a reply to a send is taken only if it matches the
     * sent terms digit for digit; for example, [1, 2, 0] joins to "120" on both sides. Returns
     * true when the reply was accepted. An unparsable reply, or one that arrives while nothing
     * waits, returns false and changes nothing.
     */
    fun setState(response: Response): Boolean {
        val newTerms = termsFromResponse(response)

        if (newTerms != null) {
            when {
                requestCommand.state == ButtonState.WAIT -> {
                    device.terms = newTerms
                    // The adapter keeps a separate copy so that later spinner edits do not write
                    // into device.terms.
                    terms = newTerms.copyOf()

                    requestCommand.state = ButtonState.SUCCESS
                    notifyDataSetChanged()
                    return true
                }
                sendCommand.state == ButtonState.WAIT -> {
                    val sentAndReceivedTermsMatched = newTerms.joinToString("") == terms.joinToString("")

                    if (sentAndReceivedTermsMatched) {
                        device.terms = newTerms
                        terms = newTerms.copyOf()
                        sendCommand.state = ButtonState.SUCCESS
                        notifyDataSetChanged()
                        return true
                    } else {
                        sendCommand.state = ButtonState.ERROR
                        notifyDataSetChanged()
                        return false
                    }
                }
            }
        }

        return false
    }

    /**
     * Both buttons return to DEFAULT and all rows rebind, which removes the busy overlays.
     */
    fun commandCanceled() {
        requestCommand.state = ButtonState.DEFAULT
        sendCommand.state = ButtonState.DEFAULT
        notifyDataSetChanged()
    }

    /**
     * Turns reply text into terms: three digits give one term each, so "120" gives [1, 2, 0]; a
     * single digit d gives [0, d, 0]; anything else gives null.
     */
    private fun termsFromResponse(response: Response): Array<Int>? {
        return when {
            response.content.length == 3 && response.content.toIntOrNull() != null -> {
                // The length and toIntOrNull checks still let "-12" through, and its '-' fails the
                // per-character toInt, so that exception becomes null.
                try {
                    response.content.toCharArray().map { it.toString().toInt() }.toTypedArray()
                } catch (e: NumberFormatException) {
                    null
                }
            }
            response.content.length == 1 && response.content.toIntOrNull() != null -> {
                arrayOf(0, response.content.toInt(), 0)
            }
            else -> {
                null
            }
        }
    }

    /**
     * View type ids that getItemViewType returns and that onCreateViewHolder and onBindViewHolder
     * match on.
     */
    companion object {
        val ITEM_TYPE_BUTTON = 0
        val ITEM_TYPE_SPINNER = 1
        val ITEM_TYPE_HEADER = 2
        val ITEM_TYPE_REF = 3
    }
}

/*
 * Drives a two-row list for editing a password: row 0 sends it to the device as an SMS command,
 * and row 1 edits the password the app keeps on the device object. Row 0 reads and writes a shared
 * EditPasswordCommand whose state switches the send button and a blocking overlay. handleResponse
 * and commandCanceled change that state and rebind the rows. The three closures are lateinit and
 * must be set before rows are bound or clicked.
 */
package ru.sc72.iksytal.screen.password_edit

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.CommandSendResult
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.model.SmsCommand
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ButtonState
import ru.sc72.iksytal.widget.StateButton

class PasswordEditAdapter(val context: Context, val device: Device) : RecyclerView.Adapter<PasswordEditViewHolder>() {

    companion object {
        private val ITEM_TYPE_IN_DEVICE = 0
        private val ITEM_TYPE_IN_APP = 1
    }

    lateinit var sendCommandClosure: (SmsCommand) -> Unit
    lateinit var busyClosure: () -> Unit
    lateinit var showError: (Int) -> Unit
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Expanded flag indexed by adapter position, so a row keeps its expanded state when its holder
     * is rebound or recycled.
     */
    private val isExpanded: Array<Boolean> = Array(2, { _ -> false })

    override fun onBindViewHolder(holder: PasswordEditViewHolder, position: Int) {
        holder.isExpanded = isExpanded[position]
        holder.stateChangeClosure = { expanded ->
            isExpanded[position] = expanded
        }
        when (holder.itemViewType) {
            ITEM_TYPE_IN_DEVICE -> {
                // Cleared first so the programmatic setText below, which fires onTextChanged, does
                // not run a closure left from an earlier bind.
                holder.onTextChangeClosure = null
                holder.inputEditText.setText(command.password)
                holder.onTextChangeClosure = {
                    command.password = it
                }
                holder.itemView.findViewById<StateButton>(R.id.sendPasswordButton).state = command.state
                holder.itemView.findViewById<StateButton>(R.id.sendPasswordButton).setOnClickListener {
                    // Checks run in order: an invalid password is reported before an invalid
                    // active SIM, and only when both pass is the command sent.
                    if (!device.isValidPassword(command.password)) {
                        showError(R.string.password_setup_invalid_error)
                    } else if (!device.isActiveSimValid()) {
                        showError(R.string.password_setup_active_phone_error)
                    } else {
                        command.state = ButtonState.WAIT
                        sendCommandClosure(command)
                        // Rebinds row 0 so the WAIT state shows on the button and turns on the
                        // overlay.
                        notifyItemChanged(0)
                    }
                }
                // While the command is pending, the overlay intercepts taps
                if (command.state == ButtonState.WAIT) {
                    val view = (holder.itemView.findViewById<FrameLayout>(R.id.overlayView))
                    view.setOnClickListener {
                        busyClosure()
                    }
                    view.visibility = View.VISIBLE
                } else {
                    holder.itemView.findViewById<FrameLayout>(R.id.overlayView).visibility = View.GONE
                }
            }
            ITEM_TYPE_IN_APP -> {
                // Here the closure is set before setText, so binding writes device.password back
                // into itself.
                holder.onTextChangeClosure = {
                    device.password = it
                }
                holder.inputEditText.setText(device.password)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): PasswordEditViewHolder {
        val view = when (viewType) {
            ITEM_TYPE_IN_DEVICE -> inflater.inflate(R.layout.item_pass_in_device, parent, false)
            ITEM_TYPE_IN_APP -> inflater.inflate(R.layout.item_pass_in_app, parent, false)
            else -> {
                fail("wrong view type")
            }
        }
        return PasswordEditViewHolder(view)
    }

    override fun getItemCount() = 2
    override fun getItemViewType(position: Int) = when (position) {
        0 -> ITEM_TYPE_IN_DEVICE
        else -> ITEM_TYPE_IN_APP
    }

    fun handleResponse(response: Response) {
        command.handleResponse(response)

        notifyDataSetChanged()
    }

    fun commandCanceled(sendResult: CommandSendResult) {
        command.state = ButtonState.DEFAULT
        // Rebinding resets the button to DEFAULT and hides the overlay on row 0.
        notifyDataSetChanged()
    }

    /**
     * Seeded once from device.password at construction; later edits in row 1 change
     * device.password but not this command's password.
     */
    private val command: EditPasswordCommand = EditPasswordCommand(device.password)
}

/*
 * Builds a list of two action buttons followed by one checkbox row per sensor, and keeps the
 * checked values in sendCommand. Tapping a button passes a command to sendCommandClosure, which
 * the host must assign before any tap, because it is lateinit. A true return puts that button into
 * WAIT. The host then calls setState with a response, or commandCanceled after a failed send, and
 * these move the waiting button to SUCCESS, ERROR or DEFAULT and rebind the rows. Changing any
 * checkbox resets both buttons to DEFAULT.
 */
package ru.sc72.iksytal.screen.sensors

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.item_sensors_button.view.*
import kotlinx.android.synthetic.main.item_sensors_checkbox.view.*
import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.CommandSendResult
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.model.SmsCommand
import ru.sc72.iksytal.screen.ViewHolder
import ru.sc72.iksytal.screen.sensors.commands.RequestSensorsCommand
import ru.sc72.iksytal.screen.sensors.commands.SendSensorsCommand
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ButtonState

class SensorListAdapter(
        context: Context, val device: Device
): RecyclerView.Adapter<ViewHolder>() {

    companion object {
        private const val ITEM_TYPE_BUTTON = 0
        private const val ITEM_TYPE_CHECKBOX = 1
    }

    /**
     * Both closures are lateinit, so a tap before the host assigns them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sendCommandClosure: (SmsCommand) -> Boolean
    lateinit var singleItemSelectedClosure: () -> Unit

    private val inflater = LayoutInflater.from(context)

    /**
     * Button states are kept here rather than in the views, because recycled holders are rebound
     * from these fields on every bind.
     */
    internal var requestState: ButtonState = ButtonState.DEFAULT
    internal var sendState: ButtonState = ButtonState.DEFAULT
    internal val sendCommand: SendSensorsCommand
    internal val isSingleSelect: Boolean

    /**
     * The version decides the sensor count and the selection mode. For example, 315.10 gives 6
     * sensors with multi-select, 314.90 gives 6 with single select, and 315.20 gives 9 with
     * multi-select. Every value starts unchecked.
     */
    init {
        val size = if (device.version < 315.20) 6 else 9
        sendCommand = SendSensorsCommand(Array<Boolean>(size) { false })
        isSingleSelect = device.version < 315.00
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        return when(viewType) {
            ITEM_TYPE_BUTTON -> ViewHolder(inflater.inflate(
                R.layout.item_sensors_button, parent, false
            ))
            ITEM_TYPE_CHECKBOX -> ViewHolder(inflater.inflate(
                    R.layout.item_sensors_checkbox, parent, false
            ))
            else -> fail()
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder.itemViewType) {
            ITEM_TYPE_BUTTON -> bindButtonCell(holder, position)
            ITEM_TYPE_CHECKBOX -> bindCheckboxCell(holder, position)
        }
    }

    /**
     * The two button rows come first, so with 6 sensors the list has 8 rows.
     */
    override fun getItemCount(): Int {
        return 2 + sendCommand.values.size
    }

    /**
     * Rows 0 and 1 are buttons, and every later row is a sensor checkbox; bindButtonCell relies on
     * this split.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0 || position == 1) ITEM_TYPE_BUTTON else ITEM_TYPE_CHECKBOX
    }

    private fun bindButtonCell(holder: ViewHolder, position: Int) {
        if (position == 0) {
            // request
            holder.itemView.hintTextView.visibility = View.VISIBLE

            val button = holder.itemView.stateButton
            button.setTitle(R.string.sensors_button_request_default, R.string.button_request_wait, R.string.button_request_success)
            button.state = requestState
            button.setOnClickListener {
                // The button moves to WAIT only when the closure returns true, and setButtonsState
                // also resets the send button to DEFAULT.
                if (sendCommandClosure(RequestSensorsCommand()))
                    setButtonsState(requestState = ButtonState.WAIT)
            }
        } else {
            // send
            holder.itemView.hintTextView.visibility = View.GONE

            val button = holder.itemView.stateButton
            button.setTitle(R.string.sensors_button_send_default, R.string.button_send_wait, R.string.button_send_success, R.string.button_send_error)
            button.state = sendState
            button.setOnClickListener {
                if (sendCommandClosure(sendCommand))
                    setButtonsState(sendState = ButtonState.WAIT)
            }
        }
    }

    private fun bindCheckboxCell(holder: ViewHolder, position: Int) {
        // Checkbox rows are offset by the two buttons: position 2 reads values[0] and is labelled
        // №1.
        val isSensorEnabled = sendCommand.values[position - 2]
        holder.itemView.run {
            sensorNumberTextView.text = "№" + (position - 1)

            sensorStateTextView.text = if (isSensorEnabled) context.getString(R.string.sensors_enabled)
            else context.getString(R.string.sensors_disabled)

            // The old listener is removed first, because setting isChecked on a recycled view
            // would otherwise fire a listener bound to another position.
            sensorCheckbox.setOnCheckedChangeListener(null)
            sensorCheckbox.isChecked = isSensorEnabled

            sensorCheckbox.setOnCheckedChangeListener { checkBox, isChecked ->
                val index = position - 2

                // In single-select mode, checking index 2 leaves only values[2] true, and
                // unchecking it leaves all values false. The closure runs on each change, but the
                // activity shows its warning only once.
                if (isSingleSelect) {
                    sendCommand.values.forEachIndexed { i, _ -> sendCommand.values[i] = i == index && isChecked }
                    singleItemSelectedClosure()
                } else {
                    sendCommand.values[index] = isChecked
                    sensorStateTextView.text = if (isChecked) context.getString(R.string.sensors_enabled)
                    else context.getString(R.string.sensors_disabled)
                }

                requestState = ButtonState.DEFAULT
                sendState = ButtonState.DEFAULT

                // The full rebind refreshes the state labels of other rows and both button rows.
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Acts only while a button is in WAIT. The request reply takes priority, so a response
     * arriving while neither button waits is ignored.
     */
    fun setState(response: Response) {
        if (requestState == ButtonState.WAIT) {
            val content = response.content

            (1..sendCommand.values.size).forEach {
                // Each sensor number is searched as a substring of the content, so content
                // containing "3" marks sensor 3 (values[2]) as enabled.
                val value = content.contains(it.toString())
                sendCommand.values[it - 1] = value
            }

            setButtonsState(requestState = ButtonState.SUCCESS)
            notifyDataSetChanged()
        } else if (sendState == ButtonState.WAIT) {
            // Whether the response confirms the send is decided by the command itself, and the
            // result is SUCCESS or ERROR on the send button.
            if (sendCommand.isSuccess(response)) {
                setButtonsState(sendState = ButtonState.SUCCESS)
            } else {
                setButtonsState(sendState = ButtonState.ERROR)
            }
        }
    }

    /**
     * Both buttons return to DEFAULT whatever command failed, and the checkbox values stay as they
     * were.
     */
    fun commandCanceled(sendResult: CommandSendResult) {
        requestState = ButtonState.DEFAULT
        sendState = ButtonState.DEFAULT
        notifyDataSetChanged()
    }

    /**
     * Parameters left out default to DEFAULT, so setting one button's state also resets the other.
     * Only a row whose state actually changed is rebound.
     */
    private fun setButtonsState(requestState: ButtonState = ButtonState.DEFAULT, sendState: ButtonState = ButtonState.DEFAULT) {
        if (this.requestState != requestState) {
            this.requestState = requestState
            notifyItemChanged(0)
        }
        if (this.sendState != sendState) {
            this.sendState = sendState
            notifyItemChanged(1)
        }
    }
}

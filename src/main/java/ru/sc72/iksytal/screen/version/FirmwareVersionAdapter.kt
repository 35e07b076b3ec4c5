/*
 * Drives a four-row list for a device's firmware screen: a reference text row, a model row with a
 * spinner and request button, an installed-version row, and a row showing the newest available
 * version. Each row's view type equals its position, so binding and inflation both branch on the
 * same ITEM_TYPE constants. The adapter owns the two SMS command objects and shows their state on
 * the request buttons. The host must assign the three lateinit closures before any button is
 * tapped, and it passes replies back through setState and cancellations through commandCanceled.
 * Expansion flags live in the adapter so they survive view-holder recycling.
 */
package ru.sc72.iksytal.screen.version

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.CommandSendResult
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.DeviceModel
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.model.SmsCommand
import ru.sc72.iksytal.screen.ExpandableViewHolder
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ButtonState
import ru.sc72.iksytal.widget.ExpandableReferenceView
import ru.sc72.iksytal.widget.HintArrayAdapter
import ru.sc72.iksytal.widget.StateButton

class FirmwareVersionAdapter(val context: Context, val device: Device) :
        RecyclerView.Adapter<ExpandableViewHolder>() {

    companion object {
        /**
         * Row positions double as view types, because getItemViewType returns the position
         * unchanged, so these constants also index isExpanded.
         */
        private val ITEM_TYPE_REF: Int = 0
        private val ITEM_TYPE_MODEL: Int = 1
        private val ITEM_TYPE_VERSION: Int = 2
        private val ITEM_TYPE_AVAILABLE: Int = 3
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Returns true only when the command was actually sent, and the buttons switch to WAIT only
     * then.
     */
    lateinit var sendCommandClosure: (SmsCommand) -> Boolean
    lateinit var busyClosure: () -> Unit
    lateinit var requestLastVersionClosure: () -> Unit
    /**
     * The host supplies the newest available version here; while it is null the last row shows a
     * hint instead.
     */
    var lastVersion: Double? = null

    val modelCommand: ModelCommand = ModelCommand()
    val versionCommand: VersionCommand = VersionCommand()

    private val models = DeviceModel.values()
    /**
     * Holds one expansion flag per row, indexed by position; each holder's stateChangeClosure
     * writes it and the next bind restores it.
     */
    private var isExpanded: Array<Boolean> = Array(4, { _ -> false })
    var lastVersionRequestState: ButtonState = ButtonState.DEFAULT

    override fun onBindViewHolder(holder: ExpandableViewHolder, position: Int) {
        when {
            position == ITEM_TYPE_REF -> {
                (holder.itemView as ExpandableReferenceView).setText(R.string.ref_model_and_version)
            }

            position == ITEM_TYPE_MODEL -> {
                val modelsSpinner = holder.itemView.findViewById(R.id.modelsSpinner) as Spinner
                val requestModelButton =
                        holder.itemView.findViewById(R.id.requestModelButton) as StateButton
                val overlayView = holder.itemView.findViewById(R.id.overlayView) as FrameLayout
                // The extra trailing entry stands for an unknown model, so it sits at index
                // models.size, one past the last real model.
                val spinnerVals =
                        models.map { it.desc } + context.getString(R.string.device_edit_default_version)
                val adapter = HintArrayAdapter(context, R.layout.item_spinner,
                        spinnerVals.toTypedArray())
                adapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
                modelsSpinner.adapter = adapter
                // A null model selects that trailing entry; otherwise the spinner uses the model's
                // index in DeviceModel.values().
                val selectedModelIndex = device.model
                        ?.let { model -> models.indexOf(model) }
                        ?: models.size
                modelsSpinner.setSelection(selectedModelIndex)
                modelsSpinner.onItemSelectedListener = object :
                        AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, index: Int,
                            id: Long) {
                        // Choosing the trailing entry clears the model, and any lower index maps
                        // straight back into models.
                        if (index >= models.size) {
                            device.model = null
                        } else {
                            device.model = models[index]
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }

                }

                requestModelButton.state = modelCommand.state
                // The row is redrawn after a successful send so that the button shows WAIT and the
                // overlay appears.
                requestModelButton.setOnClickListener {
                    if (sendCommandClosure(modelCommand)) {
                        modelCommand.state = ButtonState.WAIT
                        notifyItemChanged(position)
                    }
                }

                // While the model request is pending, the overlay covers the row and any tap on it
                // calls busyClosure.
                if (modelCommand.state == ButtonState.WAIT) {
                    overlayView.visibility = View.VISIBLE
                    overlayView.setOnClickListener {
                        busyClosure()
                    }
                } else {
                    overlayView.visibility = View.GONE
                }
                holder.isExpanded = isExpanded[position]
                holder.stateChangeClosure = {
                    isExpanded[position] = it
                }
            }

            position == ITEM_TYPE_VERSION -> {
                val versionTextView = holder.itemView.findViewById(R.id.versionTextView) as TextView
                val requestVersionButton =
                        holder.itemView.findViewById(R.id.requestVersionButton) as StateButton
                // A version of zero or below counts as unknown, so the row shows the default text
                // instead.
                versionTextView.text = if (device.version > 0) {
                    device.versionDesc()
                } else context.getString(R.string.device_edit_default_version)
                requestVersionButton.state = versionCommand.state
                requestVersionButton.setOnClickListener {
                    if (sendCommandClosure(versionCommand)) {
                        versionCommand.state = ButtonState.WAIT
                        notifyItemChanged(position)
                    }
                }

                holder.isExpanded = isExpanded[position]
                holder.stateChangeClosure = {
                    isExpanded[position] = it
                }
            }

            position == ITEM_TYPE_AVAILABLE -> {
                val availableVersionTextView =
                        holder.itemView.findViewById(R.id.availableVersionTextView) as TextView
                val requestAvailableVersionButton =
                        holder.itemView.findViewById(R.id.requestAvailableVersionButton) as StateButton
                availableVersionTextView.text = lastVersion?.toString()
                        ?: context.getString(R.string.version_available_textview_hint)
                requestAvailableVersionButton.state = lastVersionRequestState
                // Unlike the other two buttons, this one enters WAIT before the request is made
                // and without checking any result.
                requestAvailableVersionButton.setOnClickListener {
                    lastVersionRequestState = ButtonState.WAIT
                    requestLastVersionClosure()
                    notifyItemChanged(position)
                }
                holder.isExpanded = isExpanded[position]
                holder.stateChangeClosure = {
                    isExpanded[position] = it
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ExpandableViewHolder {
        // Only types 0 to 3 can arrive, since getItemViewType echoes positions below getItemCount;
        // any other type reaches fail.
        return when (viewType) {
            ITEM_TYPE_MODEL -> ExpandableViewHolder(
                    inflater.inflate(R.layout.item_firmware_model, parent, false))

            ITEM_TYPE_VERSION -> ExpandableViewHolder(
                    inflater.inflate(R.layout.item_firmware_version, parent, false))

            ITEM_TYPE_AVAILABLE -> ExpandableViewHolder(
                    inflater.inflate(R.layout.item_firmware_download, parent, false))

            ITEM_TYPE_REF -> ExpandableViewHolder(
                    inflater.inflate(R.layout.item_ref, parent, false))

            else -> fail("wrong view type")
        }
    }

    override fun getItemCount(): Int = 4

    override fun getItemViewType(position: Int): Int = position

    fun setState(response: Response) {
        // Replies are routed by index: 288 goes to the model command, 66 to the version command,
        // and any other index is ignored.
        if (response.index == 288) {
            modelCommand.handleResponse(response, device)
        } else if (response.index == 66) {
            versionCommand.handleResponse(response, device)
        }

        // Every row is rebound after any reply, matched or not, so the button states and the
        // version text refresh together.
        notifyDataSetChanged()
    }

    /**
     * An unmatched index leaves both buttons unchanged.
     */
    fun commandCanceled(sendResult: CommandSendResult) {
        // Resetting to DEFAULT also hides the model row's overlay on the rebind that follows.
        if (sendResult.commandIndex == 0) {
            modelCommand.state = ButtonState.DEFAULT
            notifyItemChanged(ITEM_TYPE_MODEL)
        } else if (sendResult.commandIndex == 1) {
            versionCommand.state = ButtonState.DEFAULT
            notifyItemChanged(ITEM_TYPE_VERSION)
        }
    }
}

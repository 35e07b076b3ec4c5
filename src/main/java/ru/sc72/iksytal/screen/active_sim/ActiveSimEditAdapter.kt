/*
 * Shows one expandable row per CellType value in declaration order, and picks each layout from
 * that value's viewType. The expanded flags live here, so recycled holders are reset from
 * isExpanded on every bind. Row listeners write straight into the shared Device (activeSim,
 * simIndex). The change button and the no-dual-SIM case go to closures the activity assigns.
 * simInfoArr is filled later by the activity and is read only by the phone-SIM row.
 */
package ru.sc72.iksytal.screen.active_sim

import android.content.Context
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.telephony.SubscriptionInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Toast

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.screen.ExpandableViewHolder
import ru.sc72.iksytal.utils.fail

/**
 * onCreateViewHolder accepts only these three view types; any other value falls through to fail().
 */
const val ITEM_TYPE_IN_APP = 1
const val ITEM_TYPE_CHANGE = 2
const val ITEM_TYPE_IN_PHONE = 3

class ActiveSimEditAdapter(val context: Context, val device: Device) : RecyclerView.Adapter<ExpandableViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    private val cells = CellType.values()
    /**
     * One flag per row, all collapsed at first; indexing by position holds because the row list
     * never changes size.
     */
    private val isExpanded: Array<Boolean> = Array(cells.size, { _ -> false })

    var simInfoArr: Array<Any> = arrayOf()
    /**
     * Both are lateinit, so invoking either before the activity assigns it throws.
     */
    lateinit var changeActiveSimClosure: ((Device) -> Unit)
    lateinit var dualSimAnavailableClosure: (() -> Unit)

    override fun getItemCount(): Int {
        return cells.size
    }

    override fun onBindViewHolder(holder: ExpandableViewHolder, position: Int) {
        holder.isExpanded = isExpanded[position]
        // Captures this bind's position, so a toggle updates the flag of the row the holder now
        // shows.
        holder.stateChangeClosure = {
            isExpanded[position] = it
        }

        val cellType = cells[position]
        when (cellType) {
            CellType.ACTIVE_SIM_IN_APP -> {
                holder.itemView.findViewById<RadioButton>(R.id.radioButtonSim1).isEnabled = device.isValidPhone(device.sim1)
                holder.itemView.findViewById<RadioButton>(R.id.radioButtonSim2).isEnabled = device.isValidPhone(device.sim2)

                // SIM1 is checked only when activeSim is 0, and any other value selects SIM2; a
                // disabled button can still end up checked.
                holder.itemView.findViewById<RadioGroup>(R.id.activeSimRadioGroup)
                        .check(if (device.activeSim == 0) holder.itemView.findViewById<RadioButton>(R.id.radioButtonSim1).id else holder.itemView.findViewById<RadioButton>(R.id.radioButtonSim2).id)

                holder.itemView.findViewById<RadioGroup>(R.id.activeSimRadioGroup)
                        .setOnCheckedChangeListener { _, id ->
                            device.activeSim = if (id == holder.itemView.findViewById<RadioButton>(R.id.radioButtonSim1).id)
                                0
                            else
                                1
                        }
            }

            CellType.CHANGE_ACTIVE_SIM -> {
                // Only forwards the Device; the check and the send are left to
                // changeActiveSimClosure.
                holder.itemView.findViewById<Button>(R.id.changeActiveSimButton).setOnClickListener {
                    changeActiveSimClosure(device)
                }
            }

            CellType.ACTIVE_SIM_IN_PHONE -> {
                if (Build.VERSION.SDK_INT >= 22) {
                    holder.itemView.findViewById<FrameLayout>(R.id.overlayView).visibility = View.GONE
                    holder.itemView.findViewById<Spinner>(R.id.spinner2).isEnabled = true

                    val spinner = holder.itemView.findViewById<Spinner>(R.id.spinner2)
                    // Labels are 1-based: with two subscriptions the spinner shows SIM1 and SIM2
                    // followed by each display name; every element must be a SubscriptionInfo, or
                    // the cast throws.
                    val array = simInfoArr
                            .mapIndexed { index, simInfo -> "SIM${index + 1} ${(simInfo as SubscriptionInfo).displayName}" }
                            .toTypedArray()

                    val adapter = ArrayAdapter<String>(context, R.layout.item_spinner, array)
                    adapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
                    spinner.adapter = adapter

                    // The old listener is detached while the new adapter and saved selection are
                    // applied, then a fresh one is attached below.
                    holder.itemView.findViewById<Spinner>(R.id.spinner2).onItemSelectedListener = null

                    if (simInfoArr.size > 0) {
                        // Валидация тагет позиции
                        if (device.simIndex >= simInfoArr.size) {
                            device.simIndex = 0
                        }

                        holder.itemView.findViewById<Spinner>(R.id.spinner2).setSelection(device.simIndex)
                    }

                    holder.itemView.findViewById<Spinner>(R.id.spinner2).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            // Stores the 0-based position, so label SIMn corresponds to simIndex n
                            // - 1.
                            device.simIndex = position
                        }

                        override fun onNothingSelected(p0: AdapterView<*>?) {

                        }
                    }
                } else {
                    // API 21 and less
                    holder.itemView.findViewById<FrameLayout>(R.id.overlayView).visibility = View.VISIBLE

                    holder.itemView.findViewById<Spinner>(R.id.spinner2).adapter = ArrayAdapter<String>(context, R.layout.item_spinner, arrayOf("SIM1"))
                    holder.itemView.findViewById<Spinner>(R.id.spinner2).isEnabled = false
                    holder.itemView.setOnClickListener {
                        dualSimAnavailableClosure()
                    }
                    // Any selection or clearing on this spinner shows the same error toast.
                    holder.itemView.findViewById<Spinner>(R.id.spinner2).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>, view: View, pos: Int, l: Long) {
                            Toast.makeText(context, R.string.active_sim_in_phone_error, Toast.LENGTH_LONG).show()
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                            Toast.makeText(context, R.string.active_sim_in_phone_error, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ExpandableViewHolder {
        return ExpandableViewHolder(when (viewType) {
            ITEM_TYPE_IN_APP -> inflater.inflate(R.layout.item_active_sim_in_app, parent, false)

            ITEM_TYPE_CHANGE -> inflater.inflate(R.layout.item_active_sim_change, parent, false)

            ITEM_TYPE_IN_PHONE -> inflater.inflate(R.layout.item_active_sim_in_phone, parent, false)

            else -> fail()
        })
    }

    override fun getItemViewType(position: Int): Int {
        return cells[position].viewType
    }
}

/*
 * Shows four fixed diagnostic cards in a RecyclerView: a SIM signal-level chart, a voltage
 * request, a logs request and an indicator-code player. Each position is also its view type and
 * the index of its entry in `commands`, so every card has its own layout and holder type. Request
 * buttons go through `sendCommandClosure`. The host then reports back through `setState` with a
 * response or `commandCanceled` with a cancel, and each of those changes one command's state and
 * rebinds only that card. All four lateinit closures must be assigned before cards are bound or
 * clicked.
 */
package ru.sc72.iksytal.screen.diagnostics

import android.content.Context
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.CommandSendResult
import ru.sc72.iksytal.model.CommandType
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.model.SimSignalLevel
import ru.sc72.iksytal.model.SmsCommand
import ru.sc72.iksytal.screen.ExpandableViewHolder
import ru.sc72.iksytal.screen.diagnostics.commands.ChartData
import ru.sc72.iksytal.screen.diagnostics.commands.LogsCommand
import ru.sc72.iksytal.screen.diagnostics.commands.VoltageCommand
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ButtonState
import ru.sc72.iksytal.widget.HintArrayAdapter
import ru.sc72.iksytal.widget.IndicatorsView
import ru.sc72.iksytal.widget.StateButton

class DiagnosticsAdapter(
    val context: Context,
    val device: Device
):RecyclerView.Adapter<ExpandableViewHolder>() {
    private val inflater = LayoutInflater.from(context)

    /**
     * Indexed by position: 1 must hold a VoltageCommand and 2 a LogsCommand, because the casts
     * below call `fail()` on any other type; 0 and 3 have no command.
     */
    private val commands = arrayOf<SmsCommand?>(
        null, // statistics
        VoltageCommand(context.getString(R.string.diagnostics_voltage_value_default)), // voltage request
        LogsCommand(), // logs request
        null // codes
    )

    /**
     * Expansion is kept here rather than in the holder, so a rebind restores whether each card was
     * open.
     */
    private val isExpanded = Array(commands.size) { false }

    /**
     * Receives the same LogsCommand instance that `setState` passes responses to, so refreshing
     * this adapter shows the command's current data.
     */
    private val logsAdapter = LogsAdapter(context, commands[2] as LogsCommand)

    private var codeItems: Array<String>

    /**
     * A true result moves the pressed button and its command to WAIT; false leaves both unchanged.
     */
    lateinit var sendCommandClosure: (SmsCommand) -> Boolean

    lateinit var statLongClickClosure: (View) -> Unit
    lateinit var versionErrorClosure: () -> Unit
    /**
     * Receives the expanded card's position and whether it is the last card.
     */
    lateinit var scrollToBottomClosure: (pos: Int, lastItem: Boolean) -> Unit

    /**
     * Starts with no signal levels, so the stats card shows the no-data text until the caller
     * replaces this and rebinds position 0; assigning it triggers no refresh.
     */
    var chartData: ChartData
    init {
        // Loaded once; the spinner hint is appended at bind time, not stored here.
        codeItems = context.resources.getStringArray(R.array.diagnostics_codes_items)

        chartData = ChartData(arrayOf<SimSignalLevel>())
    }

    override fun onBindViewHolder(holder: ExpandableViewHolder, position: Int) {
        holder.isExpanded = isExpanded[position]
        // Captures this position so a later expand or collapse is written back to `isExpanded`;
        // only expanding asks the host to scroll.
        holder.stateChangeClosure = { expand ->
            this@DiagnosticsAdapter.isExpanded[position] = expand
            if (expand) scrollToBottomClosure(position, position == itemCount - 1)
        }

        val command = commands[position]

        when (holder.itemViewType) {
            0 -> { // statistics
                // Below this device version the overlay covers the card, and tapping it reports a
                // version error instead of showing the chart.
                if (device.version < 315.2) {
                    holder.overlayView.visibility = View.VISIBLE
                    holder.overlayView.setOnClickListener {
                        versionErrorClosure()
                    }
                } else {
                    holder.overlayView.visibility = View.GONE

                    val chart = holder.itemView.findViewById<LineChart>(R.id.lineChartView)
                    chart.setNoDataText(context.getString(R.string.diagnostics_no_data))
                    chart.description.text = ""

                    // With data, the x axis spans 0 to `xLength()` and the left axis is fixed at
                    // 0–100 with 4 forced labels: 0, 33.3, 66.7 and 100.
                    if (chartData.xLength() > 0) {
                        holder.itemView.findViewById<LinearLayout>(R.id.chartLabelsLayout).visibility = View.VISIBLE

                        chart.xAxis.setDrawGridLines(false)
                        chart.xAxis.setDrawLabels(false)
                        chart.xAxis.axisMinimum = 0f
                        chart.xAxis.axisMaximum = chartData.xLength().toFloat()

                        chart.axisLeft.setDrawGridLines(true)
                        chart.axisLeft.setDrawLabels(true)
                        chart.axisRight.isEnabled = false
                        chart.axisLeft.axisMaximum = 100f
                        chart.axisLeft.axisMinimum = 0f
                        chart.axisLeft.setDrawAxisLine(false)
                        chart.axisLeft.setLabelCount(4, true)
                        chart.axisLeft.textColor = context.resources.getColor(R.color.diagn_stat_text)

                        chart.setTouchEnabled(false)

                        val dataSet1 = LineDataSet(chartData.sim1Entries, "SIM1")
                        dataSet1.color = context.resources.getColor(R.color.colorPrimary)
                        dataSet1.setDrawValues(false)
                        dataSet1.setDrawCircles(false)

                        val dataSet2 = LineDataSet(chartData.sim2Entries, "SIM2")
                        dataSet2.color = context.resources.getColor(R.color.colorAccent)
                        dataSet2.setDrawValues(false)
                        dataSet2.setDrawCircles(false)

                        // A SIM series with no entries is left out, so its line and legend entry
                        // do not appear; if both are empty, the chart gets LineData with no sets.
                        val lineDataSets = mutableListOf<LineDataSet>()
                        if (dataSet1.entryCount > 0) lineDataSets.add(dataSet1)
                        if (dataSet2.entryCount > 0) lineDataSets.add(dataSet2)

                        chart.data = LineData(lineDataSets.toList())
                        chart.invalidate()
                        // Long press is only enabled while data exists; the else branch removes it
                        // so an emptied chart stops responding.
                        holder.itemView.findViewById<LinearLayout>(R.id.chartLayout).setOnLongClickListener {
                            statLongClickClosure(it)
                            true
                        }
                    } else {
                        // Clearing the data makes the chart fall back to the no-data text set
                        // above.
                        chart.data = null
                        chart.invalidate()
                        holder.itemView.findViewById<LinearLayout>(R.id.chartLayout).setOnLongClickListener(null)
                        holder.itemView.findViewById<LinearLayout>(R.id.chartLabelsLayout).visibility = View.GONE
                    }
                }
            }

            1 -> { // voltage request
                val voltageCommand = command as? VoltageCommand ?: fail()

                val button = holder.itemView.findViewById<StateButton>(R.id.diagnosticsVoltageRequestButton)
                // The button's look is restored from the command, which outlives any one binding.
                button.state = voltageCommand.state
                button.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // WAIT is stored on the command as well as the button, so a rebind while
                        // waiting still shows WAIT.
                        if (sendCommandClosure(voltageCommand)) {
                            voltageCommand.state = ButtonState.WAIT
                            button.state = ButtonState.WAIT
                        }
                    }
                })

                holder.itemView.findViewById<TextView>(R.id.diagnosticsVoltageValueTextView)
                    .setText(voltageCommand.value)

                if (device.version < voltageCommand.minVersion()) {
                    holder.overlayView.visibility = View.VISIBLE
                    holder.overlayView.setOnClickListener {
                        versionErrorClosure()
                    }
                } else {
                    holder.overlayView.visibility = View.GONE
                }
            }

            2 -> { // logs request
                val logsCommand = command as? LogsCommand ?: fail()

                val button = holder.itemView.findViewById<StateButton>(R.id.logsRequestButton)
                button.state = logsCommand.state
                button.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (sendCommandClosure(logsCommand)) {
                            logsCommand.state = ButtonState.WAIT
                            button.state = ButtonState.WAIT
                        }
                    }
                })

                // Refreshes the inner logs list on every bind, including the rebind that
                // `setState` triggers after `handleResponse`.
                logsAdapter.notifyDataSetChanged()

                if (device.version < logsCommand.minVersion()) {
                    holder.overlayView.visibility = View.VISIBLE
                    holder.overlayView.setOnClickListener {
                        versionErrorClosure()
                    }
                } else {
                    holder.overlayView.visibility = View.GONE
                }
            }

            3 -> { // codes
                val showCodesSpinner = holder.itemView.findViewById<Spinner>(R.id.showCodesSpinner)
                // The listener is removed before the adapter and selection are set, so the hint
                // selection below does not start the indicators.
                showCodesSpinner.onItemSelectedListener = null
                // The hint is appended after the code items, at index `codeItems.size`, and the
                // next line selects it as the idle choice.
                val adapter = HintArrayAdapter(
                    showCodesSpinner.context,
                    R.layout.item_spinner,
                    codeItems + showCodesSpinner.context.getString(R.string.diagnostics_codes_show_hint)
                )
                adapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
                showCodesSpinner.adapter = adapter
                showCodesSpinner.setSelection(codeItems.size)
                showCodesSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                        // Picking the hint does nothing; a real item disables the spinner until
                        // the IndicatorsView sequence emits.
                        if (pos < codeItems.size) {
                            showCodesSpinner.isEnabled = false
                            // Splits the picked index into two numbers, e.g. pos 8 gives
                            // beginIndex 8 / 6 = 1 and endIndex 8 % 6 + 1 = 3.
                            val beginIndex = pos / 6
                            val endIndex = pos % 6 + 1

                            holder.itemView.findViewById<IndicatorsView>(R.id.indicatorsView)
                                .start(beginIndex, endIndex)
                                .subscribe {
                                    showCodesSpinner.isEnabled = true
                                }
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }

                // Same overlay gating as the other cards, with this card's own minimum version.
                if (device.version < 314.0) {
                    holder.overlayView.visibility = View.VISIBLE
                    holder.overlayView.setOnClickListener {
                        versionErrorClosure()
                    }
                } else {
                    holder.overlayView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * One layout per view type; `fail()` covers any type outside 0–3.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ExpandableViewHolder {
        val view = when (viewType) {
            0 -> {
                inflater.inflate(R.layout.item_diagnostics_stat, parent, false)
            }
            1 -> {
                inflater.inflate(R.layout.item_diagnostics_voltage, parent, false)
            }
            2 -> {
                val v = inflater.inflate(R.layout.item_diagnostics_logs, parent, false)

                // The inner logs list is wired to the shared `logsAdapter` once, when the view is
                // created; binds only refresh it.
                val logsRecyclerView = v.findViewById<RecyclerView>(R.id.logsRecyclerView)
                logsRecyclerView.layoutManager = LinearLayoutManager(context)
                logsRecyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

                logsRecyclerView.adapter = logsAdapter

                v
            }
            3 -> {
                inflater.inflate(R.layout.item_diagnostics_codes, parent, false)
            }
            else -> {
                fail()
            }
        }

        return ExpandableViewHolder(view)
    }

    /**
     * Because the view type equals the position, holders are never reused between different cards.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return commands.size
    }

    /**
     * Logs responses go through the LogsCommand's own handler, while a voltage response's content
     * becomes the displayed text; both mark the button SUCCESS and rebind one card. Other response
     * types are ignored.
     */
    fun setState(response: Response) {
        if (response.type == CommandType.E_CELL_VALUE) {
            val logsCommand = commands[2] as? LogsCommand ?: fail()
            logsCommand.handleResponse(response)

            logsCommand.state = ButtonState.SUCCESS
            notifyItemChanged(2)
        } else if (response.type == CommandType.VOLTAGE) {
            val voltageCommand = commands[1] as? VoltageCommand ?: fail()
            voltageCommand.value = response.content
            voltageCommand.state = ButtonState.SUCCESS
            notifyItemChanged(1)
        }
    }

    /**
     * Command index 0 resets the voltage button and every other index resets the logs button, both
     * to DEFAULT, so a later press can send again.
     */
    fun commandCanceled(sendResult: CommandSendResult) {
        if (sendResult.commandIndex == 0) {
            (commands[1] as? VoltageCommand)?.state = ButtonState.DEFAULT
            notifyItemChanged(1)
        } else {
            (commands[2] as? LogsCommand)?.state = ButtonState.DEFAULT
            notifyItemChanged(2)
        }
    }
}

/*
 * Builds two chart series from signal-level readings: those with simIndex 0 and all others, each
 * cut to its last 50 readings. Both series are then stretched over one shared x range, so lines of
 * different lengths start and end at the same x.
 */
package ru.sc72.iksytal.screen.diagnostics.commands

import com.github.mikephil.charting.data.Entry
import ru.sc72.iksytal.model.SimSignalLevel

class ChartData(values: Array<SimSignalLevel>) {
    var sim1Entries: List<Entry>
    var sim2Entries: List<Entry>

    init {
        // only 50 last values
        var sim1SimSignalLevels = values.filter { it.simIndex == 0 }
        if (sim1SimSignalLevels.size > 50) {
            sim1SimSignalLevels = sim1SimSignalLevels.drop(sim1SimSignalLevels.size - 50)
        }

        var sim2SimSignalLevels = values.filter { it.simIndex != 0 }
        if (sim2SimSignalLevels.size > 50) {
            sim2SimSignalLevels = sim2SimSignalLevels.drop(sim2SimSignalLevels.size - 50)
        }

        // A lone reading is doubled so that size - 1 is not zero in the scale below; two equal
        // points draw a flat line.
        if (sim1SimSignalLevels.size == 1) {
            sim1SimSignalLevels += sim1SimSignalLevels[0]
        }

        if (sim2SimSignalLevels.size == 1) {
            sim2SimSignalLevels += sim2SimSignalLevels[0]
        }

        // For example, 50 readings for the first SIM and 10 for the second give xLength 49 and
        // sim2Scale 49 / 9 ≈ 5.44, so both last points fall at x = 49.
        val xLength = Math.max(sim1SimSignalLevels.size - 1, Math.max(sim2SimSignalLevels.size - 1, 0)).toFloat()
        val sim1Scale = xLength / (sim1SimSignalLevels.size - 1)
        val sim2Scale = xLength / (sim2SimSignalLevels.size - 1)
        sim1Entries = sim1SimSignalLevels.mapIndexed { index, simSignalLevel ->
            Entry(index * sim1Scale, simSignalLevel.value.toFloat())
        }

        sim2Entries = sim2SimSignalLevels.mapIndexed { index, simSignalLevel ->
            Entry(index * sim2Scale, simSignalLevel.value.toFloat())
        }
    }

    fun xLength() = Math.max(sim1Entries.size - 1, Math.max(sim2Entries.size - 1, 0))
}

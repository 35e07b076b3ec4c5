/*
 * Defines a Room entity that records one SIM signal reading per device, and parses such a reading
 * out of message text containing "GSM=". A reading written with a percent sign is taken directly.
 * A bare number from 0 to 31 is mapped piecewise onto 0–100. The SIM index is 1 when the sender
 * matches the device's sim2, otherwise 0.
 */
package ru.sc72.iksytal.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.ForeignKey
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey
import java.util.Date
import java.util.regex.Pattern

/**
 * Readings are deleted along with their Device; deviceId is indexed to back the foreign key.
 */
@Entity(
        foreignKeys = [ForeignKey(
                entity = Device::class,
                parentColumns = arrayOf("id"),
                childColumns = arrayOf("deviceId"),
                onDelete = ForeignKey.CASCADE)],
        indices = [Index("deviceId")]
)
data class SimSignalLevel(
        @PrimaryKey(autoGenerate = true) var id: Int = 0,
        var deviceId: Int = 0,
        var value: Int = 0, //0 - 100
        var simIndex: Int = 0,
        var date: Date = Date())

fun signalLevelFromMessage(phoneNumber: String, message: String, device: Device): SimSignalLevel? {
    // Group 1 captures one to four digits or percent signs after "GSM=", then anything up to end
    // of input or a newline.
    val pattern = Pattern.compile("GSM=([0-9%]{1,4})(.*)(?>\$|\\n)")
    val match = pattern.matcher(message)
    if (match.find()) {
        val gsm = match.group(1)
        val level: Int

        if (gsm.contains("%"))
            // Every '%' is stripped, so "GSM=75%" yields 75; a non-numeric remainder returns null.
            level = gsm.replace("%", "").toIntOrNull() ?: return null
        else {
            val g = gsm.toIntOrNull() ?: return null

            // Bare readings outside 0..31 produce no record.
            if (g.toDouble() > 31.0 || g < 0) return null

            var min: Double = 0.0
            var max: Double = 0.0
            var lineMin: Double = 0.0
            var lineMax: Double = 0.0

            // Three bands scale linearly: 0–10 onto 0–32, 11–20 onto 33–65, 21–31 onto 66–100.
            if (g.toDouble() <= 10) {
                min = 0.0
                max = 32.0
                lineMin = 0.0
                lineMax = 10.0
            }

            if (g.toDouble() >= 11 && g.toDouble() <= 20) {
                min = 33.0
                max = 65.0
                lineMin = 11.0
                lineMax = 20.0
            }

            if (g.toDouble() >= 21) {
                min = 66.0
                max = 100.0
                lineMin = 21.0
                lineMax = 31.0
            }

            // Example: g=15 gives 33 + 32*(4/9) ≈ 47.2, rounded to 47; g=31 gives exactly 100.
            level = Math.round((min + (max - min) * ((g.toDouble() - lineMin) / (lineMax - lineMin)))).toInt()
        }

        return SimSignalLevel(
                deviceId = device.id,
                value = level,
                simIndex = if(phoneNumber == device.sim2) 1 else 0,
                date = Date(System.currentTimeMillis())
        )
    }

    return null
}

package ru.sc72.iksytal.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.ForeignKey
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey
import java.util.Date

/**
 * Deleting a Device deletes its signal rows; deviceId is indexed for that.
 */
@Entity(
        foreignKeys = [ForeignKey(
                entity = Device::class,
                parentColumns = arrayOf("id"),
                childColumns = arrayOf("deviceId"),
                onDelete = ForeignKey.CASCADE)],
        indices = [Index("deviceId")]
)
/**
 * value is a 0-100 percentage; simIndex is 0 for the first SIM, 1 for sim2.
 */
data class SimSignalLevel(
        @PrimaryKey(autoGenerate = true) var id: Int = 0,
        var deviceId: Int = 0,
        var value: Int = 0, //0 - 100
        var simIndex: Int = 0,
        var date: Date = Date())

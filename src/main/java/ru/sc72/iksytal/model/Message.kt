/*
 * Defines a Room table row for a message belonging to a device; deleting the device deletes its
 * messages, and the unique index rejects a second row with the same deviceId, date and body.
 */
package ru.sc72.iksytal.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.ForeignKey
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey

import java.util.Date

@Entity(
        foreignKeys = [ForeignKey(entity = Device::class, parentColumns = ["id"], childColumns = ["deviceId"], onDelete = ForeignKey.CASCADE)],
        indices = [Index("deviceId", "date", "body", unique = true)]
)
data class Message(
        @PrimaryKey(autoGenerate = true)
        var id: Int = 0,
        var body: String = "",
        var date: Date = Date(),
        var deviceId: Int = 0,
        var transformed: String? = null,
        @Ignore
        var isHint: Boolean = false
)

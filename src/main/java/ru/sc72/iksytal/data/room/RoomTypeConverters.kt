/*
 * RoomTypeConverters lets Room store several kinds of value as plain columns. Int arrays become
 * comma-joined text, enums are stored by name with an empty string for null, and Date is stored as
 * epoch milliseconds. Each to and from pair reverses the other.
 */
package ru.sc72.iksytal.data.room

import android.arch.persistence.room.TypeConverter

import java.util.Date

import ru.sc72.iksytal.model.DeviceModel
import ru.sc72.iksytal.model.ReplaceDeviceType
import ru.sc72.iksytal.model.ReplaceType

class RoomTypeConverters {

    @TypeConverter
    fun fromString(value: String): Array<Int> {
        // "3,10,7" becomes [3, 10, 7]. An empty string splits into one blank piece, and toInt
        // throws on it.
        return value.split(",").map { it.toInt() }.toTypedArray()
    }

    @TypeConverter
    fun arrayToString(array: Array<Int>): String {
        return array.joinToString(",")
    }

    @TypeConverter
    fun modelFromString(value: String): DeviceModel? {
        // valueOf throws IllegalArgumentException for a stored name that no DeviceModel constant
        // has.
        return if (value.isNotEmpty()) DeviceModel.valueOf(value) else null
    }

    @TypeConverter
    fun modelToString(model: DeviceModel?): String {
        return model?.name ?: ""
    }

    @TypeConverter
    fun replaceFromString(value: String): ReplaceType? {
        return if (value.isNotEmpty()) ReplaceType.valueOf(value) else null
    }

    @TypeConverter
    fun replaceToString(replace: ReplaceType?): String {
        return replace?.name ?: ""
    }

    @TypeConverter
    fun replaceDeviceTypeFromString(value: String): ReplaceDeviceType? {
        return if (value.isNotEmpty()) ReplaceDeviceType.valueOf(value) else null
    }

    @TypeConverter
    fun replaceDeviceTypeToString(replaceDeviceType: ReplaceDeviceType?): String {
        return replaceDeviceType?.name ?: ""
    }

    @TypeConverter
    fun dateFromTimestamp(timestamp: Long): Date {
        // The timestamp is milliseconds since the epoch, the same value that timestampFromDate
        // writes.
        return Date(timestamp)
    }

    @TypeConverter
    fun timestampFromDate(date: Date): Long {
        return date.time
    }
}

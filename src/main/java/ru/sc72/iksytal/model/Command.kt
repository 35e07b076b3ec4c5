/*
 * Room entity for a user-defined SMS command. Each row references a Device by its indexed deviceId
 * and is deleted along with that device. As an SmsCommandButton it builds the outgoing text, can
 * reply with canned text, reports a COMMAND result and writes chosen fields to JSON.
 */
package ru.sc72.iksytal.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.ForeignKey
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey
import com.github.salomonbrys.kotson.set
import com.google.gson.JsonObject

@Entity(
        foreignKeys = [ForeignKey(entity = Device::class,
                parentColumns = arrayOf("id"),
                childColumns = arrayOf("deviceId"),
                onDelete = ForeignKey.CASCADE)],
        indices = [Index("deviceId")]
)
data class Command(

        @PrimaryKey(autoGenerate = true)
        override var id: Int = 0,

        override var name: String = "",
        var smsText: String = "",
        override var deviceId: Int = 0,
        override var selected: Int = 0,
        var passwordNeeded: Int = 1,
        var call: Int = 0,
        var orderIndex: Int = 0,
        override var mainOrderIndex: Int = 0

) : SmsCommandButton
{

    // The password is appended only when passwordNeeded is exactly 1. For example, smsText "T?"
    // with password "1234" gives "T? 1234". Any other value sends smsText unchanged.
    override fun smsText(device: Device) = if (passwordNeeded == 1) "$smsText ${device.password}" else smsText

    // Exact, case-sensitive match on smsText; the device is ignored, and other texts get an empty
    // string.
    override fun responseText(device: Device): String
    {
        if (smsText == "Kak dela?")
            return "T1=+24,0C;\nT2=+21,5C;\nRT3=+21,5C;\nRT4=+21,5C;\nRT5=+21,5C;\nRT6=+21,5C;\nControl snjat.\n220V OK.\nGSM=20\nRELE=000\nxxxx\nTemp.R2=+23/+25"
        if (smsText == "T?")
            return "T1=+23,0C\nT2=+21,5C\nRT3=+21,5C\nRT4=+21,5C\nRT5=+21,5C\nRT6=+21,5C\nRT7=+22,5C\nRT8=+21,5C\nRT9=+21,5C\nRT10=+21,5C\nRT11=+21,5C\nRT12=+21,5C"

        return ""
    }

    override fun sendResult() = CommandSendResult(true, SmsCommandType.COMMAND)

    // Writes the parameter, not the selected field, as 1 or 0; id, deviceId and order indices are
    // omitted.
    fun jsonObject(selected: Boolean): JsonObject
    {
        val json = JsonObject()
        json["name"] = name
        json["smsText"] = smsText
        json["passwordNeeded"] = passwordNeeded
        json["call"] = call
        json["selected"] = if (selected) 1 else 0
        return json
    }

}

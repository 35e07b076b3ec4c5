/*
 * Stores one temperature mode of a device as a Room row, which is deleted along with its device.
 * It builds the SMS command text for that mode and a JSON object of its values. The command format
 * depends on device.version and separateCheck, and num is used only from version 315.0 onward.
 */
package ru.sc72.iksytal.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.ForeignKey
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey

import com.github.salomonbrys.kotson.set
import com.google.gson.JsonObject

import ru.sc72.iksytal.utils.fail

@Entity(foreignKeys = [
    ForeignKey(entity = Device::class, parentColumns = ["id"], childColumns = ["deviceId"], onDelete = ForeignKey.CASCADE)
], indices = [Index("deviceId")])
class Mode : SmsCommandButton {

    @PrimaryKey(autoGenerate = true)
    override var id: Int = 0

    override var deviceId = 0      // Связка с устройством

    override var mainOrderIndex = 0

    override var name: String = "" // Название режима
    override var selected = 0

    var orderIndex = 0
    var num: Int? = null           // Номер режима
    var temp1 = ""                 // Температура включения
    var temp2 = ""                 // Температура отключения
    var separateCheck = false

    /**
     * Example at version 315.0 or later: num 0 gives suffix "1", so temp1 "20" yields "Temp.R1=20
     * " plus the password, while num 3 gives no suffix.
     */
    override fun smsText(device: Device) : String =
        when {
            // Before 314.0 only temp1 is sent, even when separateCheck is set.
            device.version < 314.0 -> "Temp.R=$temp1 ${device.password}"
            device.version < 315.0 && separateCheck -> "Temp.R=$temp1/$temp2 ${device.password}"
            device.version < 315.0 && !separateCheck -> "Temp.R=$temp1 ${device.password}"
            else -> {
                // A null num at these versions calls fail() instead of building a suffix.
                val s = if (num == null) fail()
                        else when (num!!) {
                            3 -> ""
                            else -> (num!! + 1).toString()
                        }

                if (separateCheck) "Temp.R$s=$temp1/$temp2 ${device.password}"
                else               "Temp.R$s=$temp1 ${device.password}"
            }
        }


    /**
     * The false flag and MODE type are fixed for every mode.
     */
    override fun sendResult() = CommandSendResult(false, SmsCommandType.MODE)

    override fun responseText(device: Device): String = ""

    fun jsonObject(selected: Boolean) : JsonObject {
        val obj = JsonObject()
        obj["name"] = name
        // num is left out of the object when it is null.
        num?.let { obj["num"] = it }
        obj["temp1"] = temp1
        obj["temp2"] = temp2
        obj["separateCheck"] = separateCheck
        // The value comes from the argument, not from the selected field.
        obj["selected"] = if (selected) 1 else 0
        return obj
    }
}

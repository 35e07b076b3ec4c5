/*
 * Device is a Room entity holding one alarm device's settings: phone numbers, password, model,
 * firmware version and log options. The modes, commands and replaces arrays are marked @Ignore, so
 * Room does not store them and they live only in memory. validate() checks the editable fields in
 * a fixed order and stops at the first failure. The model decides the zone count and the default
 * activity profile. jsonObject() builds an export object from chosen ExportItem lists and hands
 * property items to handlePropertyItem.
 */
package ru.sc72.iksytal.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import android.content.Context
import com.github.salomonbrys.kotson.toJsonArray
import com.github.salomonbrys.kotson.set
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import java.util.Locale
import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.screen.export.ExportItem
import ru.sc72.iksytal.screen.export.ProfileProperty
import ru.sc72.iksytal.utils.fail

/**
 * As a data class with Array properties, the generated equals and hashCode compare modes,
 * commands, replaces and terms by reference, not by content.
 */
@Entity
data class Device(@PrimaryKey(autoGenerate = true) var id: Int = 0,
                  var name: String = "", var description: String = "",
                  var sim1: String = "+7", var sim2: String = "+7",
                  var password: String = "00000", var version: Double = 0.0, var activeSim: Int = 0,
                  var model: DeviceModel? = null,
                  @Ignore var modes: Array<Mode>? = null,
                  @Ignore var commands: Array<Command>? = null,
                  @Ignore var replaces: Array<Replace>? = null,
                  var showMessageWithoutRules: Boolean = true,
                  var autoLogClear: Boolean = true,
                  var logMaxCount: Int = 200,
                  var terms: Array<Int> = arrayOf(0, 0, 0),
                  var lastReadMessageId: Int = 0,
                  var simIndex: Int = 0,
                  var orderIndex: Int = 0): Serializable {

    /**
     * Uses Locale.US and three decimals, so 1.5 always becomes "1.500" with a dot, whatever the
     * phone's locale.
     */
    fun versionDesc() = String.format(Locale.US, "%.3f", version)

    /**
     * Checks run top to bottom and only the first failing one is reported. A sim2 left at the
     * default "+7" passes the sim2 check, but if activeSim is 1 it then fails the next check,
     * because "+7" is too short to be a valid phone.
     */
    fun validate(): ValidationResult {
        return when {
            name.isEmpty() -> errorValidationResult(R.string.device_edit_error_name)
            !isValidPhone(sim1) -> errorValidationResult(R.string.device_edit_error_sim1)
            sim2 != "+7" && !isValidPhone(sim2) -> errorValidationResult(R.string.device_edit_error_sim2)
            activeSim == 1 && !isValidPhone(sim2) -> errorValidationResult(R.string.device_edit_error_active_sim2)
            !isValidPassword(password) -> errorValidationResult(R.string.password_setup_invalid_error)
            model == null -> errorValidationResult(R.string.device_edit_error_model)
            else -> successValidationResult()
        }
    }

    /**
     * Accepts 11 to 14 characters: a leading '+' followed only by digits. For example,
     * "+79001234567" (12 chars) passes and "+7" fails on length. An empty string returns false at
     * the length check, before index 0 is read.
     */
    fun isValidPhone(phone: String): Boolean {
        if (phone.count() <= 10 || phone.count() >= 15) return false
        if (phone.toCharArray()[0] != '+') return false
        for (ch in phone.toCharArray().drop(1))
            if (ch > '9' || ch < '0') return false
        return true
    }

    /**
     * Accepts 1 to 5 characters, all digits. The default "00000" passes, "123456" fails on length
     * and "" fails because its length is below 1.
     */
    fun isValidPassword(password: String): Boolean {
        if (password.length <= 5 && password.length >= 1) {
            for (i in 0 until password.length)
                if (password[i] > '9' || password[i] < '0') return false
        }
        else return false
        return true
    }

    /**
     * activeSim 0 selects sim1, and any other value selects sim2.
     */
    fun isActiveSimValid(): Boolean {
        return if (activeSim == 0) isValidPhone(sim1) else isValidPhone(sim2)
    }

    /**
     * The when has no else, so these six entries cover every DeviceModel value. A null model goes
     * to fail() instead. The length of each string is the zone count: 4, 8 or 12.
     */
    fun activityProfileDefault(): String {
        return when (model ?: fail()) {
            DeviceModel.GSM_4, DeviceModel.GSM_4T -> "1111"
            DeviceModel.GSM_8, DeviceModel.GSM_8T -> "10001000"
            DeviceModel.GSM_12, DeviceModel.GSM_12T -> "100000000000"
        }
    }

    /**
     * Throws through fail() when model is null, because it relies on activityProfileDefault().
     */
    fun zonesNumber(): Int {
        return activityProfileDefault().length
    }

    /**
     * Unlike zonesNumber(), a null model just gives false here.
     */
    fun isTModel(): Boolean {
        return when (model) {
            DeviceModel.GSM_4T, DeviceModel.GSM_8T, DeviceModel.GSM_12T -> true
            else -> false
        }
    }

    /**
     * Each command takes the current id. An entity that has not been inserted yet still has the
     * autoGenerate default of 0. The first command sets call = 1 and has no smsText.
     */
    fun defaultCommands(): Array<Command> {
        return arrayOf(
                Command(name = "Отчет о состоянии. Запрос звонком", deviceId = id, call = 1),
                Command(name = "Баланс", smsText = "Balans", deviceId = id),
                Command(name = "Отчет о состоянии. Запрос SMS", smsText = "Kak dela?", deviceId = id),
                Command(name = "Включить микрофон", smsText = "Mikrofon", deviceId = id),
                Command(name = "На охрану", smsText = "Ust control", deviceId = id),
                Command(name = "Снять с охраны", smsText = "Otkl control", deviceId = id) )
    }

    /**
     * The RANDOM replaces are saved at once through appRepository().saveReplace. The five template
     * replaces are only returned, not saved here. All of them use the deviceId argument, not
     * this.id.
     */
    fun defaultReplaces(context: Context,
                        deviceId: Int): ArrayList<Replace> {
        val replaces: ArrayList<Replace> = arrayListOf()

        val replaceTerm = Replace()
        replaceTerm.type = ReplaceType.TERM
        replaceTerm.key = "#"
        replaceTerm.value = "Термодатчик №#"
        replaceTerm.deviceId = deviceId

        val replaceRele = Replace()
        replaceRele.type = ReplaceType.RELE
        replaceRele.key = ""
        replaceRele.value = ""
        replaceRele.deviceId = deviceId
        replaceRele.relayFields = RelayReplaceFields("Реле №#", "Включено", "Отключено")
        replaceRele.number = NumberReplaceFields("#", ReplaceDeviceType.KSYTAL_GSM, "")

        val replaceReleEb = Replace()
        replaceReleEb.type = ReplaceType.RELE
        replaceReleEb.key = ""
        replaceReleEb.value = ""
        replaceReleEb.deviceId = deviceId
        replaceReleEb.relayFields = RelayReplaceFields("БР №#. Реле №#", "Включено", "Отключено")
        replaceReleEb.number = NumberReplaceFields("#", ReplaceDeviceType.EXT_BLOCK, "#")

        val replaceZone = Replace()
        replaceZone.type = ReplaceType.ZONE
        replaceZone.key = ""
        replaceZone.value = ""
        replaceZone.deviceId = deviceId
        replaceZone.zoneFields = ZoneReplaceFields("Зона контроля №#", "норма", "обрыв", "замыкание", "отключена", ">4 сработок")
        replaceZone.number = NumberReplaceFields("#", ReplaceDeviceType.KSYTAL_GSM, "")

        val replaceZoneEb = Replace()
        replaceZoneEb.type = ReplaceType.ZONE
        replaceZoneEb.key = ""
        replaceZoneEb.value = ""
        replaceZoneEb.deviceId = deviceId
        replaceZoneEb.zoneFields = ZoneReplaceFields("БР №#. Зона №#", "норма", "обрыв", "замыкание", "отключена", ">4 сработок")
        replaceZoneEb.number = NumberReplaceFields("#", ReplaceDeviceType.EXT_BLOCK, "#")


        // values must have at least as many entries as keys, or indexing throws. With a duplicate
        // key, keys.indexOf returns the first match, so each copy gets the value of the first
        // occurrence.
        val keys = context.resources.getStringArray(R.array.random_replace_keys)
        val values = context.resources.getStringArray(R.array.random_replace_values)

        for (i in keys.indices) {
            val key = keys[i]
            val replace = Replace()
            replace.type = ReplaceType.RANDOM
            replace.key = key
            replace.value = values[keys.indexOf(key)]
            replace.deviceId = deviceId
            appRepository().saveReplace(replace)
        }

        replaces.add(replaceTerm)
        replaces.add(replaceRele)
        replaces.add(replaceReleEb)
        replaces.add(replaceZone)
        replaces.add(replaceZoneEb)

        return replaces
    }

    /**
     * selectedModel 0 gives an 8-character profile, and any other value gives 16 characters.
     */
    fun activityProfileBlocksDefault(selectedModel: Int) =
            if (selectedModel == 0) "10001000" else "1000000000000000"

    /**
     * The first position is '0' and every other position is '1'.
     */
    fun activityProfileWirelessDefault() = "0111111111111111111111111111111"

    /**
     * Every replaceItems entry must carry a non-null replace, or the !! throws. Each Replace is
     * serialized whole by a new Gson instance.
     */
    fun jsonObject(propertyItems: Array<ExportItem>,
                   mainItems: Array<ExportItem>,
                   modeItems: Array<ExportItem>,
                   commandItems: Array<ExportItem>,
                   replaceItems: Array<ExportItem>): JsonObject = JsonObject().apply {
        propertyItems.forEach { handlePropertyItem(this, it) }

        // mapNotNull skips main items that have no mode or command. The resulting ids tell each
        // exported mode or command whether it was also chosen as a main item.
        val modeIds = mainItems.mapNotNull { it.mode?.id }.toTypedArray()
        val commandIds = mainItems.mapNotNull { it.command?.id }.toTypedArray()

        set("modes", modeItems.map { item ->
            item.mode?.let {
                // A mode item whose mode is null maps to null in the list passed to toJsonArray.
                it.jsonObject(modeIds.contains(it.id))
            } }.toJsonArray())
        set("commands", commandItems.map { item ->
            item.command?.let {
                it.jsonObject(commandIds.contains(it.id))
            } }.toJsonArray())
        set("replaces", replaceItems.map { Gson().toJsonTree(it.replace!!, object : TypeToken<Replace>() {}.type) }.toJsonArray())
    }

    /**
     * A missing property goes to fail(). MODEL writes "model" only when it is non-null but always
     * writes "version". Any other property adds nothing.
     */
    private fun handlePropertyItem(jsonObject: JsonObject, exportItem: ExportItem) {
        val property = exportItem.property ?: fail()
        when (property) {
            ProfileProperty.NAME -> jsonObject.set("name", name)
            ProfileProperty.DESCRIPTION -> jsonObject.set("description", description)
            ProfileProperty.SIM1 -> jsonObject.set("sim1", sim1)
            ProfileProperty.SIM2 -> jsonObject.set("sim2", sim2)
            ProfileProperty.MODEL -> {
                model?.let { jsonObject.set("model", it.toString()) }
                jsonObject.set("version", version)
            }
            else -> { /* do nothing */ }
        }
    }

    /**
     * Only the id, both phones, activeSim and showMessageWithoutRules appear; the name and
     * password are left out.
     */
    override fun toString(): String {
        return "($id,$sim1,$sim2,$activeSim,$showMessageWithoutRules)"
    }
}

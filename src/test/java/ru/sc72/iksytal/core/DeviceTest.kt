/*
 * Checks Device's own logic under Robolectric. validate reports one error id at a time,
 * defaultReplaces stores the text rules and returns templates, and the output of jsonObject parses
 * back through Gson into a device with its modes, commands and rules.
 */
package ru.sc72.iksytal.core

import com.google.gson.Gson

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import ru.sc72.iksytal.PHONE1
import ru.sc72.iksytal.PHONE2
import ru.sc72.iksytal.R
import ru.sc72.iksytal.db
import ru.sc72.iksytal.model.Command
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.DeviceModel
import ru.sc72.iksytal.model.Mode
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.model.ReplaceDeviceType
import ru.sc72.iksytal.model.ReplaceType
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.screen.export.ExportItem
import ru.sc72.iksytal.screen.export.ExportItemType
import ru.sc72.iksytal.screen.export.ProfileProperty

@RunWith(RobolectricTestRunner::class)
class DeviceTest {

    @Test
    fun validateReportsTheFirstFailure() {
        // Turns a validation result into its error string id, or into null when the device is
        // valid.
        fun error(device: Device) = device.validate().let { if (it.isValid) null else it.errorTextId }
        val valid = Device(name = "Дом", sim1 = PHONE1, model = DeviceModel.GSM_8)
        assertNull(error(valid))
        // Both name and sim1 are invalid here, yet the name error is returned, so name is checked
        // before sim1.
        assertEquals(R.string.device_edit_error_name, error(valid.copy(name = "", sim1 = "+7")))
        assertEquals(R.string.device_edit_error_sim1, error(valid.copy(sim1 = "89991234567")))
        assertEquals(R.string.device_edit_error_sim2, error(valid.copy(sim2 = "+7999")))
        // Choosing the second SIM fails while sim2 is not a full number; the last assertion shows
        // it passes once sim2 is valid.
        assertEquals(R.string.device_edit_error_active_sim2, error(valid.copy(activeSim = 1)))
        assertEquals(R.string.password_setup_invalid_error, error(valid.copy(password = "123456")))
        assertEquals(R.string.device_edit_error_model, error(valid.copy(model = null)))
        assertNull(error(valid.copy(sim2 = PHONE2, activeSim = 1, password = "1")))
    }

    @Test
    fun defaultReplacesSaveTheTextRulesAndReturnTheTemplates() {
        val context = RuntimeEnvironment.getApplication()
        val device = savedDevice()
        // Runs through db because the call writes the random rules to storage.
        val templates = db { device.defaultReplaces(context, device.id) }

        val keys = context.resources.getStringArray(R.array.random_replace_keys)
        val values = context.resources.getStringArray(R.array.random_replace_values)
        val saved = db { replaces(device.id, ReplaceType.RANDOM).blockingFirst() }
        // The stored RANDOM rules match the resource arrays pair by pair; they are compared as
        // sets, so their order does not matter.
        assertEquals(keys.zip(values).toSet(), saved.map { it.key to it.value }.toSet())
        // The templates come back in a fixed order: one TERM, two RELE, two ZONE.
        assertEquals(listOf(ReplaceType.TERM, ReplaceType.RELE, ReplaceType.RELE, ReplaceType.ZONE, ReplaceType.ZONE),
                templates.map { it.type })
        assertEquals(listOf(ReplaceDeviceType.KSYTAL_GSM, ReplaceDeviceType.EXT_BLOCK),
                templates.filter { it.type == ReplaceType.ZONE }.map { it.number.numberType })
        // Only the RANDOM rules are saved; the templates stay unsaved and are left to the caller.
        assertTrue(db { replacesSync(device.id) }.none { it.type != ReplaceType.RANDOM })
    }

    @Test
    fun exportJsonReadsBackAsADevice() {
        val device = Device(name = "Дом", description = "дача", sim1 = PHONE1, sim2 = PHONE2, version = 315.0, model = DeviceModel.GSM_4T)
        val mode = Mode().apply { id = 4; name = "Эконом"; num = 1; temp1 = "+5"; temp2 = "+7" }
        val command = Command(id = 7, name = "Баланс", smsText = "Balans")
        val replace = Replace(type = ReplaceType.TERM, key = "#", value = "Датчик #")
        // Exports every profile property, the mode as MAIN, the same mode again in the mode list,
        // the command and the rule.
        val json = device.jsonObject(
                ProfileProperty.values().map { ExportItem(ExportItemType.PROFILE, it) }.toTypedArray(),
                arrayOf(ExportItem(ExportItemType.MAIN, mode = mode)),
                arrayOf(ExportItem(mode)),
                arrayOf(ExportItem(command)),
                arrayOf(ExportItem(replace)))

        val imported = Gson().fromJson(json.toString(), Device::class.java)
        assertEquals(listOf("Дом", "дача", PHONE1, PHONE2, DeviceModel.GSM_4T, 315.0),
                imported.run { listOf(name, description, sim1, sim2, model, version) })
        // The mode exported as MAIN comes back selected, while the command comes back unselected.
        assertEquals(1, imported.modes!!.single().selected)
        // Both SMS texts gain the same " 00000" suffix, which SendingTest shows is dropped when
        // passwordNeeded is 0.
        assertEquals("Temp.R2=+5 00000", imported.modes!!.single().smsText(imported))
        assertEquals(0, imported.commands!!.single().selected)
        assertEquals("Balans 00000", imported.commands!!.single().smsText(imported))
        assertEquals(replace, imported.replaces!!.single())
        // The password is left out of the export.
        assertFalse(json.has("password"))
    }
}

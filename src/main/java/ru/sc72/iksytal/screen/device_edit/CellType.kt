/*
 * Enumerates the rows of the device edit list and maps each row to a title string resource, an
 * optional hint string resource and a view type constant. Each mapping is computed once per
 * constant on first access. The `when` blocks name every constant, so a new row must be added to
 * each mapping.
 */
package ru.sc72.iksytal.screen.device_edit

import ru.sc72.iksytal.R

enum class CellType {
    NAME,
    DESCRIPTION,
    SIM1,
    SIM2,
    PASSWORD,
    ACTIVE_SIM,
    MODEL,
    BUTTON;

    val title by lazy {
        when(this) {
            NAME -> R.string.device_edit_name_title
            DESCRIPTION -> R.string.device_edit_description_title
            SIM1 -> R.string.device_edit_sim1_title
            SIM2 -> R.string.device_edit_sim2_title
            PASSWORD -> R.string.device_edit_passwd_title
            ACTIVE_SIM -> R.string.device_edit_active_sim_title
            MODEL -> R.string.device_edit_model_title
            BUTTON -> R.string.device_edit_button_text
        }
    }

    /**
     * Null for NAME, DESCRIPTION and BUTTON, so any caller that reads the hint must handle a
     * missing resource.
     */
    val hint by lazy {
        when(this) {
            NAME -> null
            DESCRIPTION -> null
            SIM1 -> R.string.device_edit_hint_sim1
            SIM2 -> R.string.device_edit_hint_sim2
            PASSWORD -> R.string.device_edit_hint_passwd
            ACTIVE_SIM -> R.string.device_edit_hint_active_sim
            MODEL -> R.string.device_edit_hint_model
            BUTTON -> null
        }
    }

    /**
     * The four plain text rows share one input view type, while each remaining row gets its own.
     */
    val viewType by lazy {
        when(this) {
            NAME, DESCRIPTION, SIM1, SIM2 -> ITEM_TYPE_INPUT
            PASSWORD -> ITEM_TYPE_PASS_EDIT
            ACTIVE_SIM -> ITEM_TYPE_ACTIVE_SIM
            MODEL -> ITEM_TYPE_FIRMWARE
            BUTTON -> ITEM_TYPE_DONE
        }
    }

}

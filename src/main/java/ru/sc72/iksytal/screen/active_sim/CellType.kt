/*
 * Maps each cell kind of the active-SIM list to an integer view type, computed lazily once per
 * constant.
 */
package ru.sc72.iksytal.screen.active_sim

enum class CellType {
    ACTIVE_SIM_IN_APP, CHANGE_ACTIVE_SIM, ACTIVE_SIM_IN_PHONE;

    val viewType: Int by lazy {
        when(this) {
            ACTIVE_SIM_IN_APP -> ITEM_TYPE_IN_APP
            CHANGE_ACTIVE_SIM -> ITEM_TYPE_CHANGE
            ACTIVE_SIM_IN_PHONE -> ITEM_TYPE_IN_PHONE
        }
    }
}

/*
 * Enumerates ten SMS command categories, from COMMAND to TERMS.
 */
package ru.sc72.iksytal.model

enum class SmsCommandType {
    COMMAND, MODE, VERSION, SETTINGS, SWAP_SIM, DIAGNOSTICS, EDIT_PASSWORD, SENSORS, SENSOR_LIMITS, TERMS
}

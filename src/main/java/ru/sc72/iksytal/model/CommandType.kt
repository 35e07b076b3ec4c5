/*
 * Names kinds of command; no behaviour is attached here.
 */
package ru.sc72.iksytal.model

enum class CommandType
{

    REQUEST_CELL_VALUE,
    TEMP_LIMIT_VALUES,
    REQUEST_BORDER_VALUES,
    DEL_SENSORS,
    DEL_BLOCKS,
    E_CELL_VALUE,
    VOLTAGE,
    B_CELL_VALUE

}

/*
 * Immutable pair of the lower and upper bound values of a zone.
 */
package ru.sc72.iksytal.screen.device_settings.commands

data class ZoneBorders(val bottomValue: Int, val topValue: Int)

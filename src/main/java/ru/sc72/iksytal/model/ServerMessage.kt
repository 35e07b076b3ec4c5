/*
 * Immutable numbered text with value-based equality from being a data class.
 */
package ru.sc72.iksytal.model

data class ServerMessage(
        val number: Int,
        val text: String
)

/*
 * Tracks which operation a settings command awaits a reply for.
 */
package ru.sc72.iksytal.screen.device_settings.commands

enum class CommandState {
    DEFAULT,
    REQUEST,
    SEND,
    DELETE
}

/*
 * Lists the five profile fields an export row can stand for.
 */
package ru.sc72.iksytal.screen.export

enum class ProfileProperty {
    NAME, DESCRIPTION, SIM1, SIM2, MODEL
}

/*
 * Lists the five section types that export rows carry.
 */
package ru.sc72.iksytal.screen.export

enum class ExportItemType {
    PROFILE, MAIN, MANAGE, HEATING, REPLACE
}

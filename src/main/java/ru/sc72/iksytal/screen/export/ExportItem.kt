/*
 * Holds one row of the export list: a section header, a profile property, or one command, mode or
 * replace entry tagged with its section type. Each constructor sets the type and fills only the
 * matching field, leaving the rest null. The checked flag starts true, so every row begins
 * selected.
 */
package ru.sc72.iksytal.screen.export

import ru.sc72.iksytal.model.Command
import ru.sc72.iksytal.model.Mode
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.utils.fail

class ExportItem {
    val type: ExportItemType
    var command: Command? = null
    var mode: Mode? = null
    var replace: Replace? = null
    var checked = true
    var property: ProfileProperty? = null
    var isHeader = false

    constructor(command: Command) {
        type = ExportItemType.MANAGE
        this.command = command
    }

    constructor(mode: Mode) {
        type = ExportItemType.HEATING
        this.mode = mode
    }

    constructor(replace: Replace) {
        type = ExportItemType.REPLACE
        this.replace = replace
    }

    constructor(type: ExportItemType) {
        this.type = type
        isHeader = true
    }

    constructor(type: ExportItemType, property: ProfileProperty) {
        this.type = type
        this.property = property
    }

    /**
     * Calls fail() if both a mode and a command are given; either one alone, or neither, is
     * accepted.
     */
    constructor(type: ExportItemType, mode: Mode? = null, command: Command? = null) {
        if (mode != null && command !=null)
            fail()

        this.type = type
        this.mode = mode
        this.command = command
    }
}

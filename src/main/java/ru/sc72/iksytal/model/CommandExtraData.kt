/*
 * Holds one extra value of each kind for a command; Embedded flattens relay and mode fields into
 * the embedding row.
 */
package ru.sc72.iksytal.model

import android.arch.persistence.room.Embedded

data class CommandExtraData(

        var intValue: Int = 0,
        var stringValue: String = "",
        var booleanValue: Boolean = false,
        var doubleValue: Double = 0.0,
        var intArray: Array<Int> = arrayOf(0, 0, 0),
        @Embedded
        var relayFields: RelayCommandFields  = RelayCommandFields(),
        @Embedded
        var modeFields: ModeFields = ModeFields()

)

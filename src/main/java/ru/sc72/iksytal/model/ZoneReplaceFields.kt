/*
 * Holds a zone name and five state strings, each mutable and defaulting to empty.
 */
package ru.sc72.iksytal.model

import java.io.Serializable

/**
 * Implementing Serializable lets instances pass through Java object serialization.
 */
data class ZoneReplaceFields(
    var zoneName: String = "",
    var nState: String = "",
    var hState: String = "",
    var lState: String = "",
    var xState: String = "",
    var xxState: String = "",
) : Serializable

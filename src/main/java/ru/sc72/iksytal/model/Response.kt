/*
 * Holds a reply's CommandType; index defaults to 0 and content to empty.
 */
package ru.sc72.iksytal.model

data class Response(
        var type: CommandType,
        var index: Int = 0,
        var content: String = "")

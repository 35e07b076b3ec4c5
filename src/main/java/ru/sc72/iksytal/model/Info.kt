/*
 * Immutable title, site and text triple.
 */
package ru.sc72.iksytal.model

data class Info(

        val title: String,
        val site: String,
        val text: String

)

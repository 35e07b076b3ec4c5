/*
 * Groups mode number, two temperatures and separateCheck as nullable, unstored values.
 */
package ru.sc72.iksytal.model

data class ModeFields(var num: Int? = null,
                      var temp1: Int? = null,
                      var temp2: Int? = null,
                      var separateCheck: Boolean = false)

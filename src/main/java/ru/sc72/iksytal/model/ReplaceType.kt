/*
 * Plain enum of four replace categories: TERM, RELE, ZONE, RANDOM.
 */
package ru.sc72.iksytal.model

enum class ReplaceType {
    TERM, RELE, ZONE, RANDOM
}

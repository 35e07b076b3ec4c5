/*
 * Validation outcome with an optional error text id, plus a phone check and factory helpers.
 */
package ru.sc72.iksytal.model

data class ValidationResult(
        val isValid: Boolean,
        val errorTextId: Int?
)

/**
 * Accepts only "+7" followed by ten ASCII digits; checking the length first keeps p[0] and p[1] in
 * bounds.
 */
fun isValidPhone(phone: String): Boolean {
    if (phone.length != 12) return false
    val p = phone.toCharArray()
    if (p[0] != '+') return false
    if (p[1] != '7') return false

    return !p.drop(2).any { it > '9' || it < '0' }
}

fun errorValidationResult(errorTextId: Int?) = ValidationResult(false, errorTextId)
fun successValidationResult() = ValidationResult(true, null)

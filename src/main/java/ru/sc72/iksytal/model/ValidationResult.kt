package ru.sc72.iksytal.model

/**
 * errorTextId is null for a success; a failure may carry one.
 */
data class ValidationResult(
        val isValid: Boolean,
        val errorTextId: Int?
)

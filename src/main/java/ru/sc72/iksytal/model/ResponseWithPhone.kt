/*
 * Pairs a Response with a phone number; as a plain class it compares by identity.
 */
package ru.sc72.iksytal.model

class ResponseWithPhone(
        val response: Response,
        val phoneNumber: String
)

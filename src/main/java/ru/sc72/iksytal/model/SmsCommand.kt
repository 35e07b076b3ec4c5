/*
 * Serializable SMS command contract covering message text, expected reply and send result;
 * minVersion defaults to 0.0.
 */
package ru.sc72.iksytal.model

import java.io.Serializable

interface SmsCommand : Serializable {

    fun smsText(device: Device): String
    fun responseText(device: Device): String
    fun sendResult(): CommandSendResult
    fun minVersion(): Double = 0.0
}

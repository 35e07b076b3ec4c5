/*
 * Abstracts how a command is sent; appSmsSender returns the real SmsSender, and MockSmsSender also
 * implements it.
 */
package ru.sc72.iksytal.sms.send

import android.content.Context

import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.SmsCommand

interface SmsSenderType {
    fun sendCommand(context: Context, device: Device, smsCommand: SmsCommand)
}

fun appSmsSender(): SmsSenderType = SmsSender

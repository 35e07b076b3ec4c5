package ru.sc72.iksytal

import android.app.Application

import ru.sc72.iksytal.data.appRepository

/**
 * The program's start: the repository must be set up before any screen or SmsReceiver uses it.
 */
class IKsytalApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        appRepository().setupWithContext(this)
    }
}

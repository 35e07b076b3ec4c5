/*
 * Declares the storage operations the app uses for devices and for the records kept per device:
 * commands, modes, replace rules, messages and SIM signal levels. appRepository returns the single
 * RoomRepository object that implements them. Flowable methods stream query results, while the
 * Sync and plain-return queries answer at once; the tests call both kinds through db, off the main
 * thread.
 */
package ru.sc72.iksytal.data

import android.content.Context

import io.reactivex.Flowable

import ru.sc72.iksytal.data.room.RoomRepository
import ru.sc72.iksytal.model.Command
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Message
import ru.sc72.iksytal.model.Mode
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.model.ReplaceType
import ru.sc72.iksytal.model.SimSignalLevel

interface RepositoryType {
    fun setupWithContext(context: Context)
    fun allDevices(): Flowable<Array<Device>>
    /**
     * Returns the new row id as a Long, which callers convert to Int for Device.id.
     */
    fun saveDevice(device: Device): Long
    fun updateDevice(device: Device)
    fun deleteDevice(device: Device)
    fun commands(deviceId: Int): Flowable<Array<Command>>
    fun saveCommand(command: Command)
    fun minOrderIndex(deviceId: Int): Int
    fun selectedCommands(deviceId: Int): Flowable<Array<Command>>
    fun delete(command: Command)
    fun modes(deviceId: Int): Flowable<Array<Mode>>
    fun modeMinOrderIndex(deviceId: Int): Int
    fun saveMode(mode: Mode)
    fun selectedModes(deviceId: Int): Flowable<Array<Mode>>
    fun delete(mode: Mode)
    fun devicesWithPhone(phone: String): Array<Device>
    fun replaces(deviceId: Int, type: ReplaceType): Flowable<Array<Replace>>
    /**
     * With desc true the newest rule comes first, which the tests rely on when they pick the last
     * saved rule.
     */
    fun replacesSync(deviceId: Int, desc: Boolean = false): Array<Replace>
    fun saveReplace(replace: Replace)
    fun removeReplace(replace: Replace)
    fun messages(deviceId: Int): Flowable<Array<Message>>
    fun messagesSync(deviceId: Int): Array<Message>
    fun saveMessage(message: Message)
    /**
     * Counts the device's messages whose id is above its lastReadMessageId.
     */
    fun count(device: Device): Int
    fun clear(device: Device)
    fun messagesWithSubstring(deviceId: Int, substring: String): Flowable<Array<Message>>
    fun delete(vararg messages: Message)
    fun simValues(device: Device): Flowable<Array<SimSignalLevel>>
    fun save(simValue: SimSignalLevel)
    fun deleteSimValues(device: Device)
}

/**
 * Callers get the shared RoomRepository here; IKsytalApplication sets it up at start.
 */
fun appRepository(): RepositoryType = RoomRepository

/*
 * Declares the app's Room database: six entity tables at schema version 6, RoomTypeConverters for
 * column types Room cannot store directly, and one DAO accessor for each table.
 */
package ru.sc72.iksytal.data.room

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters

import ru.sc72.iksytal.model.Command
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Message
import ru.sc72.iksytal.model.Mode
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.model.SimSignalLevel

/**
 * Raising this version means an existing database on the device needs a migration, or a
 * destructive fallback where the database is built.
 */
@Database(entities = [Device::class, Command::class, Replace::class, Mode::class, Message::class, SimSignalLevel::class], version = 6)
@TypeConverters(RoomTypeConverters::class)
abstract class AppRoomDatabase : RoomDatabase() {
    abstract fun deviceDao(): DeviceDao
    abstract fun commandDao(): CommandDao
    abstract fun replaceDao(): ReplaceDao
    abstract fun modeDao(): ModeDao
    abstract fun messageDao(): MessageDao
    abstract fun simSignalLevelDao(): SimSignalLevelDao

    /**
     * The given AppRoomDatabase_Impl was generated without this method; child tables go first.
     */
    override fun clearAllTables() {
        val database = openHelper.writableDatabase
        // A single transaction wraps every DELETE, so a failure leaves all six tables as they were
        // instead of half cleared.
        database.beginTransaction()
        try {
            listOf("SimSignalLevel", "Message", "Mode", "Replace", "Command", "Device")
                    .forEach { database.execSQL("DELETE FROM `$it`") }
            // Without this mark, endTransaction rolls back every delete.
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}

/*
 * RoomRepository is a singleton that stores devices, commands, modes, replaces, messages and SIM
 * signal levels in the Room database "iksytal", mostly by handing each call straight to the
 * matching DAO. Methods returning Flowable emit query results as a stream, while the others run at
 * once on the calling thread. setupWithContext must run before any other method, because db is
 * lateinit and reading it earlier throws. The builder does not enable main-thread queries, so Room
 * rejects the synchronous calls when they are made from the main thread. The migrations take the
 * schema from version 1 to 6.
 */
package ru.sc72.iksytal.data.room

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Room
import android.arch.persistence.room.migration.Migration
import android.content.Context

import io.reactivex.Flowable

import ru.sc72.iksytal.data.RepositoryType
import ru.sc72.iksytal.model.Command
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Message
import ru.sc72.iksytal.model.Mode
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.model.ReplaceDeviceType
import ru.sc72.iksytal.model.ReplaceType
import ru.sc72.iksytal.model.SimSignalLevel

object RoomRepository : RepositoryType {
    /**
     * SQLite needs a default when it adds a NOT NULL column, so existing devices get simIndex 0.
     */
    private val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE Device " +
                    " ADD COLUMN simIndex INTEGER NOT NULL DEFAULT(0)")
        }
    }

    private val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // The column is nullable, so existing messages get NULL for transformed.
            database.execSQL("ALTER TABLE Message " +
                    " ADD COLUMN transformed TEXT")
        }
    }

    /**
     * Existing devices all start with orderIndex 0, so they tie until something reorders them.
     */
    private val MIGRATION_3_4 = object : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE Device " +
                    " ADD COLUMN orderIndex INTEGER NOT NULL DEFAULT(0)")
        }
    }

    private val MIGRATION_4_5 = object : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Room checks this table against the SimSignalLevel entity when it opens the database,
            // so the two must match. ON DELETE CASCADE drops a device's readings together with its
            // row.
            database.execSQL("CREATE TABLE IF NOT EXISTS `SimSignalLevel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceId` INTEGER NOT NULL, `value` INTEGER NOT NULL, `simIndex` INTEGER NOT NULL, `date` INTEGER NOT NULL, FOREIGN KEY(`deviceId`) REFERENCES `Device`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        }
    }

    private val MIGRATION_5_6 = object : Migration(5, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // The single-column index is swapped for a unique index on (deviceId, date, body).
            // Creating it fails if stored messages already repeat that triple.
            database.execSQL("DROP INDEX `index_Message_deviceId`")
            database.execSQL("CREATE UNIQUE INDEX `index_Message_deviceId_date_body` ON `Message` (`deviceId`, `date`, `body`)")
        }
    }

    override fun removeReplace(replace: Replace) {
        db.replaceDao().delete(replace)
    }

    private var _selectedDevice: Device? = null

    private lateinit var db: AppRoomDatabase

    /**
     * Using applicationContext keeps the database from holding a shorter-lived context. Room
     * chains the migrations, so a version-2 file runs 2→3, 3→4, 4→5 and 5→6 in turn.
     */
    override fun setupWithContext(context: Context) {
        db = Room.databaseBuilder(context.applicationContext,
                AppRoomDatabase::class.java, "iksytal")
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6)
                .build()
    }

    override fun allDevices(): Flowable<Array<Device>> {
        return db.deviceDao().all()
    }

    override fun saveDevice(device: Device): Long {
        return db.deviceDao().save(device)
    }

    override fun updateDevice(device: Device) {
        db.deviceDao().update(device)
    }

    override fun deleteDevice(device: Device) {
        // The device's replace rows are deleted by device id in a separate call before the device
        // row itself is deleted.
        db.replaceDao().delete(device.id)
        db.deviceDao().delete(device)
    }

    override fun commands(deviceId: Int): Flowable<Array<Command>> {
        return db.commandDao().withDeviceId(deviceId)
    }

    override fun saveCommand(command: Command) {
        db.commandDao().save(command)
    }

    override fun minOrderIndex(deviceId: Int): Int {
        return db.commandDao().minOrderIndex(deviceId)
    }

    override fun modes(deviceId: Int): Flowable<Array<Mode>> {
        return db.modeDao().withDeviceId(deviceId)
    }

    override fun modeMinOrderIndex(deviceId: Int): Int {
        return db.modeDao().minOrderIndex(deviceId)
    }

    override fun devicesWithPhone(phone: String): Array<Device> {
        return db.deviceDao().withPhone(phone)
    }

    override fun replaces(deviceId: Int, type: ReplaceType): Flowable<Array<Replace>> {
        return db.replaceDao().withType(deviceId, type)
    }

    override fun replacesSync(deviceId: Int, desc: Boolean): Array<Replace> {
        // desc only chooses which of the two DAO queries runs, so it sets the result order.
        return if (desc) db.replaceDao().withDeviceIdDesc(deviceId) else db.replaceDao().withDeviceId(deviceId)
    }

    override fun saveReplace(replace: Replace) {
        // A matching row is deleted before the insert, so each identity keeps only the newest
        // replace. RELE and ZONE rows are matched on device, type, number type and number name,
        // plus block unless the number type is KSYTAL_GSM. Other types are matched on key. For
        // example, saving a KSYTAL_GSM zone for block 2 also removes one saved for block 1.
        when (replace.type) {
            ReplaceType.RELE,
            ReplaceType.ZONE -> {
                if (replace.number.numberType == ReplaceDeviceType.KSYTAL_GSM) db.replaceDao().delete(replace.deviceId, replace.type, replace.number.numberType, replace.number.numberName)
                else db.replaceDao().delete(replace.deviceId, replace.type, replace.number.numberType, replace.number.numberName, replace.number.block)
            }
            else -> db.replaceDao().delete(replace.deviceId, replace.type, replace.key)
        }
        // This runs after the delete, so the earlier match is gone when the new row goes in.
        db.replaceDao().save(replace)
    }

    override fun selectedCommands(deviceId: Int): Flowable<Array<Command>> {
        return db.commandDao().selectedWithDeviceId(deviceId)
    }

    override fun delete(command: Command) {
        db.commandDao().delete(command)
    }

    override fun saveMode(mode: Mode) {
        db.modeDao().save(mode)
    }

    override fun selectedModes(deviceId: Int): Flowable<Array<Mode>> {
        return db.modeDao().selectedWithDeviceId(deviceId)
    }

    override fun delete(mode: Mode) {
        db.modeDao().delete(mode)
    }

    override fun messages(deviceId: Int): Flowable<Array<Message>> {
        return db.messageDao().withDeviceId(deviceId)
    }

    override fun messagesSync(deviceId: Int): Array<Message> {
        return db.messageDao().syncWithDeviceId(deviceId)
    }

    override fun saveMessage(message: Message) {
        db.messageDao().save(message)
    }

    override fun count(device: Device): Int {
        // The DAO gets both the device id and lastReadMessageId, so the count depends on how far
        // the device's messages have been read.
        return db.messageDao().count(device.id, device.lastReadMessageId)
    }

    override fun clear(device: Device) {
        // The messages are loaded and then deleted in two separate calls. A message saved between
        // them survives.
        db.messageDao().clear(db.messageDao().syncWithDeviceId(device.id))
    }

    override fun messagesWithSubstring(deviceId: Int, substring: String): Flowable<Array<Message>> {
        return db.messageDao().withSubString(deviceId, substring)
    }

    override fun delete(vararg messages: Message) {
        // The vararg arrives as an array and goes to the same DAO delete that clear uses.
        db.messageDao().clear(messages)
    }

    override fun simValues(device: Device): Flowable<Array<SimSignalLevel>> {
        return db.simSignalLevelDao().withDeviceId(device.id)
    }

    override fun save(simValue: SimSignalLevel) {
        db.simSignalLevelDao().save(simValue)
    }

    override fun deleteSimValues(device: Device) {
        db.simSignalLevelDao().delete(device.id)
    }

}

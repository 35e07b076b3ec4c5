/*
 * Room access to the device table, the parent of every per-device record.
 */
package ru.sc72.iksytal.data.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import io.reactivex.Flowable

import ru.sc72.iksytal.model.Device

@Dao
interface DeviceDao {
    @Query("SELECT * FROM device ORDER BY orderIndex, id")
    fun all(): Flowable<Array<Device>>

    /**
     * A device matches when either SIM equals the phone under LIKE; no wildcards are added here,
     * and SQLite compares ASCII letters without regard to case.
     */
    @Query("SELECT * FROM device WHERE device.sim1 LIKE :arg0 OR device.sim2 LIKE :arg0")
    fun withPhone(phone: String): Array<Device>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(device: Device): Long

    @Update
    fun update(device: Device)

    @Delete
    fun delete(device: Device)
}

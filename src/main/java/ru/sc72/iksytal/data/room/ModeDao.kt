/*
 * Room access to a device's modes, laid out like CommandDao: an ordered list, a selected list, the
 * lowest orderIndex, an upsert and a delete.
 */
package ru.sc72.iksytal.data.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import io.reactivex.Flowable

import ru.sc72.iksytal.model.Mode

@Dao
interface ModeDao {
    @Query("SELECT * FROM mode WHERE deviceId=:arg0 ORDER BY orderIndex, id")
    fun withDeviceId(deviceId: Int): Flowable<Array<Mode>>

    @Query("SELECT * FROM mode WHERE deviceId=:arg0 AND selected=1")
    fun selectedWithDeviceId(deviceId: Int): Flowable<Array<Mode>>

    @Query("SELECT MIN(orderIndex) FROM mode WHERE deviceId=:arg0")
    fun minOrderIndex(deviceId: Int): Int

    /**
     * REPLACE overwrites an existing row with the same primary key instead of failing on the
     * conflict.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(mode: Mode)

    @Delete
    fun delete(mode: Mode)
}

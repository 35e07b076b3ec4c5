/*
 * SimSignalLevelDao reads, writes and clears SIM signal readings for one device. withDeviceId
 * emits every reading for the device in id order, so in insertion order, and delete removes all of
 * them.
 */
package ru.sc72.iksytal.data.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import io.reactivex.Flowable

import ru.sc72.iksytal.model.SimSignalLevel

@Dao
interface SimSignalLevelDao {
    @Query("SELECT * FROM SimSignalLevel WHERE deviceId=:arg0 ORDER BY id")
    fun withDeviceId(deviceId: Int): Flowable<Array<SimSignalLevel>>

    /**
     * With REPLACE, saving a reading whose id already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(simSignalLevel: SimSignalLevel)

    @Query("DELETE FROM SimSignalLevel WHERE deviceId=:arg0")
    fun delete(deviceId: Int)
}

/*
 * Room queries and writes for a device's commands. The :arg0 and :arg1 placeholders stand for the
 * parameters by position, so reordering the parameters changes what each placeholder binds.
 */
package ru.sc72.iksytal.data.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import io.reactivex.Flowable

import ru.sc72.iksytal.model.Command

@Dao
interface CommandDao {
    /**
     * The full list is ordered by orderIndex, with id breaking ties; the selected list below has
     * no ORDER BY.
     */
    @Query("SELECT * FROM command WHERE deviceId=:arg0 ORDER BY orderIndex, id")
    fun withDeviceId(deviceId: Int): Flowable<Array<Command>>

    @Query("SELECT * FROM command WHERE deviceId=:arg0 AND selected=1")
    fun selectedWithDeviceId(deviceId: Int): Flowable<Array<Command>>

    @Query("SELECT MIN(orderIndex) FROM command WHERE deviceId=:arg0")
    fun minOrderIndex(deviceId: Int): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(command: Command)

    @Delete
    fun delete(command: Command)
}

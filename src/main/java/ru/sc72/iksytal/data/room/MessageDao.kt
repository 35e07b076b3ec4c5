/*
 * Room access to received messages for each device, newest first by id, in a streamed form and an
 * immediate form.
 */
package ru.sc72.iksytal.data.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import io.reactivex.Flowable

import ru.sc72.iksytal.model.Message

@Dao
interface MessageDao {
    @Query("SELECT * FROM message WHERE deviceId=:arg0 ORDER BY id DESC")
    fun withDeviceId(deviceId: Int): Flowable<Array<Message>>

    @Query("SELECT * FROM message WHERE deviceId=:arg0 ORDER BY id DESC")
    fun syncWithDeviceId(deviceId: Int): Array<Message>

    /**
     * Counts rows with an id above from: with ids 1 to 4 and from set to 2, the result is 2.
     */
    @Query("SELECT COUNT(*) FROM message WHERE deviceId=:arg0 AND id > :arg1 GROUP BY deviceId")
    fun count(deviceId: Int, from: Int): Int

    /**
     * The substring is wrapped in % on both sides, so a % or _ inside it still acts as a wildcard.
     */
    @Query("SELECT * FROM message WHERE deviceId=:arg0 AND body LIKE '%' || :arg1 || '%'")
    fun withSubString(deviceId: Int, substring: String): Flowable<Array<Message>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(message: Message)

    @Delete
    fun clear(message: Array<out Message>)
}

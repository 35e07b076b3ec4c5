/*
 * Room access to the replace rules that rewrite incoming message text, looked up by device and by
 * type. Besides the delete of one row by primary key, the parameterised deletes drop rules
 * matching a key, a number's type and name, or those plus the block. The last delete clears all of
 * a device's rules.
 */
package ru.sc72.iksytal.data.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import io.reactivex.Flowable

import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.model.ReplaceDeviceType
import ru.sc72.iksytal.model.ReplaceType

@Dao
interface ReplaceDao {
    /**
     * There is no ORDER BY, so rules of one type come back in whatever order SQLite returns them.
     */
    @Query("SELECT * FROM replace WHERE deviceId=:arg0 and type=:arg1")
    fun withType(deviceId: Int, type: ReplaceType): Flowable<Array<Replace>>

    /**
     * Newest first by id; the next query orders by type instead, descending.
     */
    @Query("SELECT * FROM replace WHERE deviceId=:arg0 ORDER BY id DESC")
    fun withDeviceIdDesc(deviceId: Int): Array<Replace>

    @Query("SELECT * FROM replace WHERE deviceId=:arg0 ORDER BY type DESC")
    fun withDeviceId(deviceId: Int): Array<Replace>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(r: Replace)

    @Delete
    fun delete(r: Replace)

    @Update
    fun update(r: Replace)

    @Query("DELETE FROM replace WHERE deviceId=:arg0 AND type=:arg1 AND key=:arg2")
    fun delete(deviceId: Int, type: ReplaceType, key: String)

    @Query("DELETE FROM replace WHERE deviceId=:arg0 AND type=:arg1 AND numberType=:arg2 AND numberName=:arg3")
    fun delete(deviceId: Int, type: ReplaceType, nType: ReplaceDeviceType, nName: String)

    @Query("DELETE FROM replace WHERE deviceId=:arg0 AND type=:arg1 AND numberType=:arg2 AND numberName=:arg3 AND block=:arg4")
    fun delete(deviceId: Int, type: ReplaceType, nType: ReplaceDeviceType, nName: String, nBlock: String)

    @Query("DELETE FROM replace WHERE deviceId=:arg0")
    fun delete(deviceId: Int)
}

/*
 * Records and reads per-device signal level entries, each holding a value, a simIndex and a date.
 * Saves go through an insert adapter within a transaction. Deletion removes all entries of one
 * device through a reusable shared statement. withDeviceId streams a device's entries in ascending
 * id order and re-queries whenever the table changes. Dates pass through one RoomTypeConverters
 * instance in both directions.
 */
package ru.sc72.iksytal.data.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import io.reactivex.Flowable;

import java.util.concurrent.Callable;

import ru.sc72.iksytal.model.SimSignalLevel;

@SuppressWarnings("unchecked")
public class SimSignalLevelDao_Impl implements SimSignalLevelDao {
  private final RoomDatabase __db;

  /**
   * Converts dates to longs on save, and longs back to dates when rows are read.
   */
  private final RoomTypeConverters __roomTypeConverters = new RoomTypeConverters();

  private final EntityInsertionAdapter __insertionAdapterOfSimSignalLevel;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public SimSignalLevelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSimSignalLevel = new EntityInsertionAdapter<SimSignalLevel>(__db) {
      public String createQuery() {
        // An id of 0 becomes NULL through nullif so the database can assign one; a nonzero id
        // replaces any row with that id.
        return "INSERT OR REPLACE INTO `SimSignalLevel`(`id`,`deviceId`,`value`,`simIndex`,`date`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, SimSignalLevel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getDeviceId());
        stmt.bindLong(3, value.getValue());
        stmt.bindLong(4, value.getSimIndex());
        stmt.bindLong(5, __roomTypeConverters.timestampFromDate(value.getDate()));
      }
    };
    // Compiled once and shared. acquire hands out the statement, and release must return it after
    // each use.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        final String _query = "DELETE FROM SimSignalLevel WHERE deviceId=?";
        return _query;
      }
    };
  }

  @Override
  public void save(final SimSignalLevel dbSimSignalLevel) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSimSignalLevel.insert(dbSimSignalLevel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final int deviceId) {
    // The statement is acquired before the transaction and released in finally after the
    // transaction ends. This returns it to the shared pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, deviceId);
      // Removes every entry of the device in one statement; a device with no entries leaves the
      // table unchanged.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public Flowable<SimSignalLevel[]> withDeviceId(final int deviceId) {
    // Lowest id first, for example ids 8, 3, 5 come back as 3, 5, 8.
    final String _sql = "SELECT * FROM SimSignalLevel WHERE deviceId=? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deviceId);
    // Re-runs after each write to SimSignalLevel for any device. The bound statement is reused
    // across runs and released in finalize.
    return RxRoom.createFlowable(__db, new String[]{"SimSignalLevel"}, new Callable<SimSignalLevel[]>() {
      @Override
      public SimSignalLevel[] call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
          final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
          final int _cursorIndexOfSimIndex = _cursor.getColumnIndexOrThrow("simIndex");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final SimSignalLevel[] _result = new SimSignalLevel[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final SimSignalLevel _item;
            _item = new SimSignalLevel();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final int _tmpDeviceId;
            _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
            _item.setDeviceId(_tmpDeviceId);
            final int _tmpValue;
            _tmpValue = _cursor.getInt(_cursorIndexOfValue);
            _item.setValue(_tmpValue);
            final int _tmpSimIndex;
            _tmpSimIndex = _cursor.getInt(_cursorIndexOfSimIndex);
            _item.setSimIndex(_tmpSimIndex);
            final long _tmp;
            // Reading the date as a primitive long and boxing it means the converter always
            // receives a non-null Long.
            _tmp = _cursor.getLong(_cursorIndexOfDate);
            final Long _tmpDate;
            _tmpDate = _tmp;
            _item.setDate(__roomTypeConverters.dateFromTimestamp(_tmpDate));
            _result[_index] = _item;
            _index ++;
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement stays for the next emission.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled statement when the callable is garbage-collected.
        _statement.release();
      }
    });
  }
}

/*
 * Stores, deletes and reads Mode rows through a RoomDatabase. Single-row save and delete each run
 * through an adapter inside their own transaction. Two Flowable reads re-run whenever the mode
 * table changes, while minOrderIndex queries once. Both Flowable reads map the ten columns the
 * same way: the integer separateCheck becomes a boolean again, and a NULL num stays null rather
 * than 0. Bound query statements are pooled and held for as long as each Flowable's callable
 * lives.
 */
package ru.sc72.iksytal.data.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.database.Cursor;

import io.reactivex.Flowable;

import java.util.concurrent.Callable;

import ru.sc72.iksytal.model.Mode;

@SuppressWarnings("unchecked")
public class ModeDao_Impl implements ModeDao {
  /**
   * Database that all mode statements, cursors and transactions run against.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMode;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMode;

  public ModeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds a Mode to ten placeholders in column order. An id of 0 becomes NULL through nullif so
    // the database can assign one. A nonzero id replaces any existing row with that id under OR
    // REPLACE, which lets save act as both insert and update.
    this.__insertionAdapterOfMode = new EntityInsertionAdapter<Mode>(__db) {
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Mode`(`id`,`name`,`deviceId`,`selected`,`orderIndex`,`mainOrderIndex`,`num`,`temp1`,`temp2`,`separateCheck`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, Mode value) {
        stmt.bindLong(1, value.getId());
        // name, temp1 and temp2 are nullable strings and num is a nullable integer, each bound as
        // NULL when absent. deviceId, selected and the two order indexes are bound directly as
        // numbers.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getDeviceId());
        stmt.bindLong(4, value.getSelected());
        stmt.bindLong(5, value.getOrderIndex());
        stmt.bindLong(6, value.getMainOrderIndex());
        if (value.getNum() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getNum());
        }
        if (value.getTemp1() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTemp1());
        }
        if (value.getTemp2() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTemp2());
        }
        final int _tmp;
        // SQLite has no boolean type, so separateCheck is stored as 1 for true and 0 for false.
        _tmp = value.getSeparateCheck() ? 1 : 0;
        stmt.bindLong(10, _tmp);
      }
    };
    // Deletion matches on id alone; the other fields of the passed Mode play no part.
    this.__deletionAdapterOfMode = new EntityDeletionOrUpdateAdapter<Mode>(__db) {
      public String createQuery() {
        return "DELETE FROM `Mode` WHERE `id` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, Mode value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void save(final Mode mode) {
    // A throw during insert skips setTransactionSuccessful, so endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMode.insert(mode);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Mode mode) {
    __db.beginTransaction();
    try {
      // Deletes the row whose id equals the mode's id. If no row matches, nothing changes.
      __deletionAdapterOfMode.handle(mode);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<Mode[]> withDeviceId(final int deviceId) {
    // Sorted by orderIndex, then by id to break ties. For example, ids 4, 9 and 3 with orderIndex
    // 2, 1 and 1 come back in the order 3, 9, 4.
    final String _sql = "SELECT * FROM mode WHERE deviceId=? ORDER BY orderIndex, id";
    // The statement is acquired and bound once, reused for every re-run of the query, and released
    // only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deviceId);
    // Emits the current array and queries again after each write that invalidates the mode table,
    // for any device.
    return RxRoom.createFlowable(__db, new String[]{"mode"}, new Callable<Mode[]>() {
      @Override
      public Mode[] call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
          final int _cursorIndexOfSelected = _cursor.getColumnIndexOrThrow("selected");
          final int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("orderIndex");
          final int _cursorIndexOfMainOrderIndex = _cursor.getColumnIndexOrThrow("mainOrderIndex");
          final int _cursorIndexOfNum = _cursor.getColumnIndexOrThrow("num");
          final int _cursorIndexOfTemp1 = _cursor.getColumnIndexOrThrow("temp1");
          final int _cursorIndexOfTemp2 = _cursor.getColumnIndexOrThrow("temp2");
          final int _cursorIndexOfSeparateCheck = _cursor.getColumnIndexOrThrow("separateCheck");
          // The array is sized by the row count and filled in cursor order, so no rows give an
          // empty array.
          final Mode[] _result = new Mode[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final Mode _item;
            _item = new Mode();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final int _tmpDeviceId;
            _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
            _item.setDeviceId(_tmpDeviceId);
            final int _tmpSelected;
            _tmpSelected = _cursor.getInt(_cursorIndexOfSelected);
            _item.setSelected(_tmpSelected);
            final int _tmpOrderIndex;
            _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
            _item.setOrderIndex(_tmpOrderIndex);
            final int _tmpMainOrderIndex;
            _tmpMainOrderIndex = _cursor.getInt(_cursorIndexOfMainOrderIndex);
            _item.setMainOrderIndex(_tmpMainOrderIndex);
            final Integer _tmpNum;
            // num is the only numeric column checked for NULL first. getInt would read NULL as 0
            // and lose the difference between no value and zero.
            if (_cursor.isNull(_cursorIndexOfNum)) {
              _tmpNum = null;
            } else {
              _tmpNum = _cursor.getInt(_cursorIndexOfNum);
            }
            _item.setNum(_tmpNum);
            final String _tmpTemp1;
            _tmpTemp1 = _cursor.getString(_cursorIndexOfTemp1);
            _item.setTemp1(_tmpTemp1);
            final String _tmpTemp2;
            _tmpTemp2 = _cursor.getString(_cursorIndexOfTemp2);
            _item.setTemp2(_tmpTemp2);
            final boolean _tmpSeparateCheck;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSeparateCheck);
            // Any non-zero stored value counts as true, so both 1 and 2 read back as true.
            _tmpSeparateCheck = _tmp != 0;
            _item.setSeparateCheck(_tmpSeparateCheck);
            _result[_index] = _item;
            _index ++;
          }
          return _result;
        } finally {
          // Closes only the cursor; the statement remains for the next emission.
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

  @Override
  public Flowable<Mode[]> selectedWithDeviceId(final int deviceId) {
    // Matches only modes whose selected column equals exactly 1, so a value of 2 is left out.
    // There is no ORDER BY, so the order of the result is not fixed.
    final String _sql = "SELECT * FROM mode WHERE deviceId=? AND selected=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deviceId);
    // Invalidates on the mode table as withDeviceId does, so selecting or deselecting any mode
    // re-emits.
    return RxRoom.createFlowable(__db, new String[]{"mode"}, new Callable<Mode[]>() {
      @Override
      public Mode[] call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
          final int _cursorIndexOfSelected = _cursor.getColumnIndexOrThrow("selected");
          final int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("orderIndex");
          final int _cursorIndexOfMainOrderIndex = _cursor.getColumnIndexOrThrow("mainOrderIndex");
          final int _cursorIndexOfNum = _cursor.getColumnIndexOrThrow("num");
          final int _cursorIndexOfTemp1 = _cursor.getColumnIndexOrThrow("temp1");
          final int _cursorIndexOfTemp2 = _cursor.getColumnIndexOrThrow("temp2");
          final int _cursorIndexOfSeparateCheck = _cursor.getColumnIndexOrThrow("separateCheck");
          // The row mapping is identical to the one in withDeviceId.
          final Mode[] _result = new Mode[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final Mode _item;
            _item = new Mode();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final int _tmpDeviceId;
            _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
            _item.setDeviceId(_tmpDeviceId);
            final int _tmpSelected;
            _tmpSelected = _cursor.getInt(_cursorIndexOfSelected);
            _item.setSelected(_tmpSelected);
            final int _tmpOrderIndex;
            _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
            _item.setOrderIndex(_tmpOrderIndex);
            final int _tmpMainOrderIndex;
            _tmpMainOrderIndex = _cursor.getInt(_cursorIndexOfMainOrderIndex);
            _item.setMainOrderIndex(_tmpMainOrderIndex);
            final Integer _tmpNum;
            if (_cursor.isNull(_cursorIndexOfNum)) {
              _tmpNum = null;
            } else {
              _tmpNum = _cursor.getInt(_cursorIndexOfNum);
            }
            _item.setNum(_tmpNum);
            final String _tmpTemp1;
            _tmpTemp1 = _cursor.getString(_cursorIndexOfTemp1);
            _item.setTemp1(_tmpTemp1);
            final String _tmpTemp2;
            _tmpTemp2 = _cursor.getString(_cursorIndexOfTemp2);
            _item.setTemp2(_tmpTemp2);
            final boolean _tmpSeparateCheck;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSeparateCheck);
            _tmpSeparateCheck = _tmp != 0;
            _item.setSeparateCheck(_tmpSeparateCheck);
            _result[_index] = _item;
            _index ++;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Same release-on-collection as the other Flowable query.
        _statement.release();
      }
    });
  }

  @Override
  public int minOrderIndex(final int deviceId) {
    // Runs once on the calling thread. MIN over an empty set still returns one row holding NULL,
    // which getInt reads as 0. As a result, a device with no modes and one whose lowest orderIndex
    // is 0 both give 0.
    final String _sql = "SELECT MIN(orderIndex) FROM mode WHERE deviceId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deviceId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // The else branch keeps the result defined in case the query yields no row at all.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right away because the statement is used only once.
      _statement.release();
    }
  }
}

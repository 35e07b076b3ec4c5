/*
 * Stores, deletes and reads Message rows through a RoomDatabase. Writes go through two adapters
 * built once in the constructor, and each write runs inside its own transaction. Reads either
 * return a Flowable that re-runs its query whenever the message table changes, or query once and
 * return an array. Every read maps the same five columns onto a new Message per row. The long date
 * is converted through the same RoomTypeConverters instance that the insert path uses to turn
 * dates into longs. Query statements are pooled objects that must be released once no longer
 * needed.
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

import ru.sc72.iksytal.model.Message;

@SuppressWarnings("unchecked")
public class MessageDao_Impl implements MessageDao {
  /**
   * Database that all statements, cursors and transactions in this class run against.
   */
  private final RoomDatabase __db;

  /**
   * One converter instance serves both directions: dates to longs on insert, and longs back to
   * dates when rows are read.
   */
  private final RoomTypeConverters __roomTypeConverters = new RoomTypeConverters();

  private final EntityInsertionAdapter __insertionAdapterOfMessage;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMessage;

  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds a Message to the five placeholders in column order id, body, date, deviceId,
    // transformed. An id of 0 passes through nullif and becomes NULL, so the database can assign
    // the key. Any other id is written as is, and with OR REPLACE a row that already has that id
    // is replaced. For example, id 7 overwrites row 7, while id 0 adds a new row.
    this.__insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(__db) {
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Message`(`id`,`body`,`date`,`deviceId`,`transformed`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, Message value) {
        stmt.bindLong(1, value.getId());
        // body may be absent and needs bindNull rather than bindString; the same check guards
        // transformed below.
        if (value.getBody() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBody());
        }
        // The date is stored as the long the converter returns for it.
        stmt.bindLong(3, __roomTypeConverters.timestampFromDate(value.getDate()));
        stmt.bindLong(4, value.getDeviceId());
        if (value.getTransformed() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTransformed());
        }
      }
    };
    // Rows are matched by id only; the other fields of the passed Message play no part in the
    // delete.
    this.__deletionAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      public String createQuery() {
        return "DELETE FROM `Message` WHERE `id` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, Message value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void save(final Message message) {
    // If the insert throws, setTransactionSuccessful is skipped, so endTransaction in finally
    // rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessage.insert(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear(final Message[] message) {
    __db.beginTransaction();
    try {
      // Deletes each message in the array by its id inside the one transaction, so if any deletion
      // throws, none of them take effect. An id with no row deletes nothing.
      __deletionAdapterOfMessage.handleMultiple(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<Message[]> withDeviceId(final int deviceId) {
    // Newest id first: rows with ids 5, 9, 2 come back as 9, 5, 2.
    final String _sql = "SELECT * FROM message WHERE deviceId=? ORDER BY id DESC";
    // The statement is acquired and bound once, then reused every time the Flowable re-runs the
    // query. For that reason it is released in finalize below rather than after the first read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deviceId);
    // createFlowable emits the result of call and calls it again whenever a write invalidates the
    // message table. Writes for any device trigger a re-run, and the result is re-filtered by
    // deviceId each time.
    return RxRoom.createFlowable(__db, new String[]{"message"}, new Callable<Message[]>() {
      @Override
      public Message[] call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // getColumnIndexOrThrow throws if the result lacks a column, which ties the mapping to
          // the table's columns.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("body");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
          final int _cursorIndexOfTransformed = _cursor.getColumnIndexOrThrow("transformed");
          // The array is sized from the cursor's row count and filled in cursor order, so an empty
          // result yields an empty array, not null.
          final Message[] _result = new Message[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final Message _item;
            _item = new Message();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpBody;
            _tmpBody = _cursor.getString(_cursorIndexOfBody);
            _item.setBody(_tmpBody);
            final long _tmp;
            // Reading the date as a primitive long and boxing it means the converter always
            // receives a non-null Long.
            _tmp = _cursor.getLong(_cursorIndexOfDate);
            final Long _tmpDate;
            _tmpDate = _tmp;
            _item.setDate(__roomTypeConverters.dateFromTimestamp(_tmpDate));
            final int _tmpDeviceId;
            _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
            _item.setDeviceId(_tmpDeviceId);
            final String _tmpTransformed;
            _tmpTransformed = _cursor.getString(_cursorIndexOfTransformed);
            _item.setTransformed(_tmpTransformed);
            _result[_index] = _item;
            _index ++;
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement stays bound for the next emission.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled statement once the callable, and with it the Flowable's query, is
        // garbage-collected.
        _statement.release();
      }
    });
  }

  @Override
  public Message[] syncWithDeviceId(final int deviceId) {
    final String _sql = "SELECT * FROM message WHERE deviceId=? ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deviceId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("body");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfTransformed = _cursor.getColumnIndexOrThrow("transformed");
      final Message[] _result = new Message[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpBody;
        _tmpBody = _cursor.getString(_cursorIndexOfBody);
        _item.setBody(_tmpBody);
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfDate);
        final Long _tmpDate;
        _tmpDate = _tmp;
        _item.setDate(__roomTypeConverters.dateFromTimestamp(_tmpDate));
        final int _tmpDeviceId;
        _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final String _tmpTransformed;
        _tmpTransformed = _cursor.getString(_cursorIndexOfTransformed);
        _item.setTransformed(_tmpTransformed);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      // With a one-shot query, the statement can be released right after the cursor is closed.
      _statement.release();
    }
  }

  @Override
  public int count(final int deviceId, final int from) {
    // Counts messages of one device whose id is greater than from. With GROUP BY, no matching row
    // means no result row at all, and the else branch turns that into 0. Example: deviceId 3, from
    // 10, and rows with ids 8, 11 and 12 give 2.
    final String _sql = "SELECT COUNT(*) FROM message WHERE deviceId=? AND id > ? GROUP BY deviceId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deviceId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, from);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flowable<Message[]> withSubString(final int deviceId, final String substring) {
    // Matches any body containing the substring anywhere. A NULL body never matches, and with no
    // ORDER BY the order of the result is not fixed.
    final String _sql = "SELECT * FROM message WHERE deviceId=? AND body LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deviceId);
    _argIndex = 2;
    // A null substring is bound as NULL. Concatenating NULL yields NULL, so LIKE matches nothing
    // and the Flowable emits empty arrays. The substring is not escaped, so % and _ inside it act
    // as wildcards. SQLite's LIKE also ignores ASCII case by default.
    if (substring == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, substring);
    }
    // Re-runs on every change to the message table, as withDeviceId does, and keeps the bound
    // statement until finalize.
    return RxRoom.createFlowable(__db, new String[]{"message"}, new Callable<Message[]>() {
      @Override
      public Message[] call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("body");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
          final int _cursorIndexOfTransformed = _cursor.getColumnIndexOrThrow("transformed");
          final Message[] _result = new Message[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final Message _item;
            _item = new Message();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpBody;
            _tmpBody = _cursor.getString(_cursorIndexOfBody);
            _item.setBody(_tmpBody);
            final long _tmp;
            _tmp = _cursor.getLong(_cursorIndexOfDate);
            final Long _tmpDate;
            _tmpDate = _tmp;
            _item.setDate(__roomTypeConverters.dateFromTimestamp(_tmpDate));
            final int _tmpDeviceId;
            _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
            _item.setDeviceId(_tmpDeviceId);
            final String _tmpTransformed;
            _tmpTransformed = _cursor.getString(_cursorIndexOfTransformed);
            _item.setTransformed(_tmpTransformed);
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
        // Releases the pooled statement when the callable is garbage-collected.
        _statement.release();
      }
    });
  }
}

/*
 * Stores and reads Replace rows for one device at a time, turning each Replace into 17 table
 * columns and back again. The insert and update adapters flatten the nested number, relay and zone
 * objects into their own column groups and write NULLs for a missing group. The readers rebuild a
 * group only when at least one of its columns is non-null. Enum fields pass through the shared
 * RoomTypeConverters in both directions, so the stored type and numberType values are whatever
 * strings that converter produces. Writes each run in their own transaction on the shared
 * database, and withType returns a Flowable that re-runs its query as the table changes, while the
 * two withDeviceId methods query once and return an array.
 */
package ru.sc72.iksytal.data.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import io.reactivex.Flowable;

import java.util.concurrent.Callable;

import ru.sc72.iksytal.model.NumberReplaceFields;
import ru.sc72.iksytal.model.RelayReplaceFields;
import ru.sc72.iksytal.model.Replace;
import ru.sc72.iksytal.model.ReplaceDeviceType;
import ru.sc72.iksytal.model.ReplaceType;
import ru.sc72.iksytal.model.ZoneReplaceFields;

/**
 * The adapter fields are declared with raw types, so calls such as insert(r) and handle(r) are
 * unchecked; this annotation silences those warnings for the whole class.
 */
@SuppressWarnings("unchecked")
public class ReplaceDao_Impl implements ReplaceDao {
  /**
   * Every adapter and shared statement below is bound to this database, and every transaction in
   * this class begins and ends on it.
   */
  private final RoomDatabase __db;

  /**
   * One converter instance serves every bind and every read, so the strings written for type and
   * numberType are parsed back by the same mapping when rows are read.
   */
  private final RoomTypeConverters __roomTypeConverters = new RoomTypeConverters();

  /**
   * Backs save(); the adapter keeps one compiled INSERT and reuses it for each call instead of
   * preparing the SQL again.
   */
  private final EntityInsertionAdapter __insertionAdapterOfReplace;

  /**
   * Backs delete(Replace); it matches the row by id alone, so the other fields of the passed
   * object play no part in the delete.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfReplace;

  /**
   * Backs update(Replace); it rewrites all 17 columns of the row whose id matches the passed
   * object.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfReplace;

  /**
   * Holds the reusable DELETE used by delete(int, ReplaceType, String), which matches rows on
   * deviceId, type and key together.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByKey;

  /**
   * Holds the reusable DELETE used by the four-argument delete, matching deviceId, type,
   * numberType and numberName.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByNumber;

  /**
   * Holds the reusable DELETE used by the five-argument delete, which adds block to the match of
   * the four-argument version.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByBlock;

  /**
   * Holds the reusable DELETE that removes every row of a device, whatever its type.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByDevice;

  /**
   * Only builds the adapters and statement holders; no SQL runs here, and each statement is
   * compiled later, when it is first acquired.
   */
  public ReplaceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReplace = new EntityInsertionAdapter<Replace>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a Replace whose id is 0 is written with a
        // NULL id rather than 0; with OR REPLACE, an insert that conflicts with an existing row
        // replaces that row instead of failing.
        return "INSERT OR REPLACE INTO `Replace`(`id`,`type`,`key`,`deviceId`,`value`,`numberName`,`numberType`,`block`,`relayName`,`enabledState`,`disableState`,`zoneName`,`nState`,`hState`,`lState`,`xState`,`xxState`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Replace value) {
        // Parameter indexes 1 to 17 follow the column list in the INSERT text, so adding or
        // reordering a column means changing both together.
        stmt.bindLong(1, value.getId());
        // A null type, or a type the converter maps to null, is written as SQL NULL instead of a
        // string.
        final String _tmp = __roomTypeConverters.replaceToString(value.getType());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getKey() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKey());
        }
        // deviceId is a primitive and is always bound as a number; it is never NULL.
        stmt.bindLong(4, value.getDeviceId());
        if (value.getValue() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getValue());
        }

        // A null number object writes NULL into all three of its columns (6 to 8), exactly like a
        // number object whose three fields are all null; when read back, both cases come out as a
        // null number.
        final NumberReplaceFields _tmpNumber = value.getNumber();
        if (_tmpNumber != null) {
          if (_tmpNumber.getNumberName() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpNumber.getNumberName());
          }
          // numberType goes through the same converter that the readers use, so only a type the
          // converter maps to a string is stored as text.
          final String _tmp_1 = __roomTypeConverters.replaceDeviceTypeToString(_tmpNumber.getNumberType());
          if (_tmp_1 == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmp_1);
          }
          if (_tmpNumber.getBlock() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpNumber.getBlock());
          }
        } else {
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
        }

        // The relay group takes parameters 9 to 11; a null relay object leaves all three NULL.
        final RelayReplaceFields _tmpRelayFields = value.getRelayFields();
        if (_tmpRelayFields != null) {
          if (_tmpRelayFields.getRelayName() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpRelayFields.getRelayName());
          }
          if (_tmpRelayFields.getEnabledState() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpRelayFields.getEnabledState());
          }
          if (_tmpRelayFields.getDisableState() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpRelayFields.getDisableState());
          }
        } else {
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
        }

        // The zone group takes parameters 12 to 17; a null zone object leaves all six columns
        // NULL.
        final ZoneReplaceFields _tmpZoneFields = value.getZoneFields();
        if (_tmpZoneFields != null) {
          if (_tmpZoneFields.getZoneName() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpZoneFields.getZoneName());
          }
          if (_tmpZoneFields.getNState() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpZoneFields.getNState());
          }
          if (_tmpZoneFields.getHState() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpZoneFields.getHState());
          }
          if (_tmpZoneFields.getLState() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpZoneFields.getLState());
          }
          if (_tmpZoneFields.getXState() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpZoneFields.getXState());
          }
          if (_tmpZoneFields.getXxState() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpZoneFields.getXxState());
          }
        } else {
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
        }
      }
    };
    this.__deletionAdapterOfReplace = new EntityDeletionOrUpdateAdapter<Replace>(__db) {
      @Override
      public String createQuery() {
        // If the id matches no row, the DELETE removes nothing and raises no error.
        return "DELETE FROM `Replace` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Replace value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfReplace = new EntityDeletionOrUpdateAdapter<Replace>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint conflict abort the statement with an exception;
        // update() then ends its transaction without marking it successful, so nothing is
        // committed. The same id is bound to parameters 1 and 18, so the id column is set to the
        // value it already has.
        return "UPDATE OR ABORT `Replace` SET `id` = ?,`type` = ?,`key` = ?,`deviceId` = ?,`value` = ?,`numberName` = ?,`numberType` = ?,`block` = ?,`relayName` = ?,`enabledState` = ?,`disableState` = ?,`zoneName` = ?,`nState` = ?,`hState` = ?,`lState` = ?,`xState` = ?,`xxState` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Replace value) {
        // Parameters 1 to 17 are bound exactly as in the insert adapter, so an update writes every
        // column, including NULLs for missing groups, the same way save does.
        stmt.bindLong(1, value.getId());
        final String _tmp = __roomTypeConverters.replaceToString(value.getType());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getKey() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKey());
        }
        stmt.bindLong(4, value.getDeviceId());
        if (value.getValue() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getValue());
        }

        final NumberReplaceFields _tmpNumber = value.getNumber();
        if (_tmpNumber != null) {
          if (_tmpNumber.getNumberName() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpNumber.getNumberName());
          }
          final String _tmp_1 = __roomTypeConverters.replaceDeviceTypeToString(_tmpNumber.getNumberType());
          if (_tmp_1 == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmp_1);
          }
          if (_tmpNumber.getBlock() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpNumber.getBlock());
          }
        } else {
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
        }

        final RelayReplaceFields _tmpRelayFields = value.getRelayFields();
        if (_tmpRelayFields != null) {
          if (_tmpRelayFields.getRelayName() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpRelayFields.getRelayName());
          }
          if (_tmpRelayFields.getEnabledState() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpRelayFields.getEnabledState());
          }
          if (_tmpRelayFields.getDisableState() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpRelayFields.getDisableState());
          }
        } else {
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
        }

        final ZoneReplaceFields _tmpZoneFields = value.getZoneFields();
        if (_tmpZoneFields != null) {
          if (_tmpZoneFields.getZoneName() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpZoneFields.getZoneName());
          }
          if (_tmpZoneFields.getNState() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpZoneFields.getNState());
          }
          if (_tmpZoneFields.getHState() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpZoneFields.getHState());
          }
          if (_tmpZoneFields.getLState() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpZoneFields.getLState());
          }
          if (_tmpZoneFields.getXState() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpZoneFields.getXState());
          }
          if (_tmpZoneFields.getXxState() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpZoneFields.getXxState());
          }
        } else {
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
        }
        // Parameter 18 fills the WHERE clause; if the id has no matching row, nothing is updated
        // and no error is raised.
        stmt.bindLong(18, value.getId());
      }
    };
    this.__preparedStmtOfDeleteByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The lowercase table name here and in the queries below reaches the same table as
        // `Replace`, because SQLite compares table names without regard to case.
        final String _query = "DELETE FROM replace WHERE deviceId=? AND type=? AND key=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByNumber = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unlike the block variant, this query matches every block under the given number type and
        // name.
        final String _query = "DELETE FROM replace WHERE deviceId=? AND type=? AND numberType=? AND numberName=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByBlock = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Adds block to the match, so it removes only the rows of one block under the given
        // number.
        final String _query = "DELETE FROM replace WHERE deviceId=? AND type=? AND numberType=? AND numberName=? AND block=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByDevice = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on deviceId only; rows of every type for that device are removed.
        final String _query = "DELETE FROM replace WHERE deviceId=?";
        return _query;
      }
    };
  }

  /**
   * Runs the insert in a transaction: setTransactionSuccessful is reached only if insert returns
   * normally, and endTransaction in the finally block then commits the insert, or rolls it back if
   * insert threw.
   */
  @Override
  public void save(final Replace r) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfReplace.insert(r);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Uses the same transaction pattern as save, so an exception from the delete leaves the table
   * unchanged.
   */
  @Override
  public void delete(final Replace r) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfReplace.handle(r);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Uses the same transaction pattern; an abort raised by UPDATE OR ABORT escapes before
   * setTransactionSuccessful, so the update is rolled back.
   */
  @Override
  public void update(final Replace r) {
    __db.beginTransaction();
    try {
      __updateAdapterOfReplace.handle(r);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * A null type or key binds NULL, and column=NULL is never true in SQL, so such a call deletes no
   * rows; the same applies to any null argument passed to the delete overloads below.
   */
  @Override
  public void delete(final int deviceId, final ReplaceType type, final String key) {
    // The statement is acquired before the transaction and released in the finally block after
    // endTransaction, so it is returned for reuse whether or not the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByKey.acquire();
    __db.beginTransaction();
    try {
      // Indexes 1 to 3 follow the placeholders in the query text, in the order deviceId, type,
      // key.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, deviceId);
      _argIndex = 2;
      // type is turned into its stored string by the same converter used when rows are written, so
      // the comparison matches the stored text.
      final String _tmp = __roomTypeConverters.replaceToString(type);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp);
      }
      _argIndex = 3;
      if (key == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, key);
      }
      // executeUpdateDelete returns how many rows were removed, but the count is not passed on, so
      // callers cannot tell whether anything matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByKey.release(_stmt);
    }
  }

  /**
   * Deletes by number type and name regardless of block; for example, if one number has rows with
   * blocks A and B, this call removes both, while the five-argument overload removes only the row
   * whose block it is given.
   */
  @Override
  public void delete(final int deviceId, final ReplaceType type, final ReplaceDeviceType nType,
      final String nName) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByNumber.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, deviceId);
      _argIndex = 2;
      final String _tmp = __roomTypeConverters.replaceToString(type);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp);
      }
      _argIndex = 3;
      // nType goes through replaceDeviceTypeToString so it compares against the text stored in the
      // numberType column by the adapters.
      final String _tmp_1 = __roomTypeConverters.replaceDeviceTypeToString(nType);
      if (_tmp_1 == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp_1);
      }
      _argIndex = 4;
      // Parameter 4 is the numberName placeholder; binding it in a different position would
      // compare the name against the wrong column.
      if (nName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, nName);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByNumber.release(_stmt);
    }
  }

  /**
   * Same steps as the four-argument overload, with block bound as parameter 5 so that only one
   * block of the number is removed.
   */
  @Override
  public void delete(final int deviceId, final ReplaceType type, final ReplaceDeviceType nType,
      final String nName, final String nBlock) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByBlock.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, deviceId);
      _argIndex = 2;
      final String _tmp = __roomTypeConverters.replaceToString(type);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp);
      }
      _argIndex = 3;
      final String _tmp_1 = __roomTypeConverters.replaceDeviceTypeToString(nType);
      if (_tmp_1 == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp_1);
      }
      _argIndex = 4;
      if (nName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, nName);
      }
      _argIndex = 5;
      // A null nBlock binds NULL, which never equals a stored block, so rows with a NULL block
      // cannot be removed through this overload.
      if (nBlock == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, nBlock);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByBlock.release(_stmt);
    }
  }

  /**
   * Removes every row of the device in one statement inside a transaction, so either all of them
   * go or none do.
   */
  @Override
  public void delete(final int deviceId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDevice.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, deviceId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByDevice.release(_stmt);
    }
  }

  /**
   * Returns a stream rather than an array; the query is prepared and bound once here, and the work
   * happens each time the stream runs its callable.
   */
  @Override
  public Flowable<Replace[]> withType(final int deviceId, final ReplaceType type) {
    final String _sql = "SELECT * FROM replace WHERE deviceId=? and type=?";
    // The query holder comes from Room's pool with room for 2 arguments; its bindings are set once
    // and reused by every later run, so the stream always filters by the deviceId and type given
    // at call time.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deviceId);
    _argIndex = 2;
    final String _tmp = __roomTypeConverters.replaceToString(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // RxRoom.createFlowable runs the callable when the stream is subscribed and again whenever
    // Room reports a change to the replace table, emitting a fresh array each time.
    return RxRoom.createFlowable(__db, new String[]{"replace"}, new Callable<Replace[]>() {
      @Override
      public Replace[] call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column indexes are looked up by name on every run, so the mapping does not depend on
          // the column order of SELECT *; a missing column makes getColumnIndexOrThrow throw
          // IllegalArgumentException.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
          final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
          final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
          final int _cursorIndexOfNumberName = _cursor.getColumnIndexOrThrow("numberName");
          final int _cursorIndexOfNumberType = _cursor.getColumnIndexOrThrow("numberType");
          final int _cursorIndexOfBlock = _cursor.getColumnIndexOrThrow("block");
          final int _cursorIndexOfRelayName = _cursor.getColumnIndexOrThrow("relayName");
          final int _cursorIndexOfEnabledState = _cursor.getColumnIndexOrThrow("enabledState");
          final int _cursorIndexOfDisableState = _cursor.getColumnIndexOrThrow("disableState");
          final int _cursorIndexOfZoneName = _cursor.getColumnIndexOrThrow("zoneName");
          final int _cursorIndexOfNState = _cursor.getColumnIndexOrThrow("nState");
          final int _cursorIndexOfHState = _cursor.getColumnIndexOrThrow("hState");
          final int _cursorIndexOfLState = _cursor.getColumnIndexOrThrow("lState");
          final int _cursorIndexOfXState = _cursor.getColumnIndexOrThrow("xState");
          final int _cursorIndexOfXxState = _cursor.getColumnIndexOrThrow("xxState");
          // The array is sized from the row count up front and filled in cursor order, so _index
          // ends equal to its length; a query with no rows gives an empty array, never null.
          final Replace[] _result = new Replace[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final NumberReplaceFields _tmpNumber;
            // A group is rebuilt only when at least one of its columns is non-null; for instance,
            // a row with only relayName set gets a RelayReplaceFields whose two states are null,
            // while number and zone stay null.
            if (_cursor.isNull(_cursorIndexOfNumberName) && _cursor.isNull(_cursorIndexOfNumberType) && _cursor.isNull(_cursorIndexOfBlock)) {
              _tmpNumber = null;
            } else {
              _tmpNumber = new NumberReplaceFields();
              _tmpNumber.setNumberName(_cursor.getString(_cursorIndexOfNumberName));
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfNumberType);
              // The numberType text is parsed back into a ReplaceDeviceType by the converter that
              // wrote it.
              _tmpNumber.setNumberType(__roomTypeConverters.replaceDeviceTypeFromString(_tmp_1));
              _tmpNumber.setBlock(_cursor.getString(_cursorIndexOfBlock));
            }
            final RelayReplaceFields _tmpRelayFields;
            if (_cursor.isNull(_cursorIndexOfRelayName) && _cursor.isNull(_cursorIndexOfEnabledState) && _cursor.isNull(_cursorIndexOfDisableState)) {
              _tmpRelayFields = null;
            } else {
              _tmpRelayFields = new RelayReplaceFields();
              _tmpRelayFields.setRelayName(_cursor.getString(_cursorIndexOfRelayName));
              _tmpRelayFields.setEnabledState(_cursor.getString(_cursorIndexOfEnabledState));
              _tmpRelayFields.setDisableState(_cursor.getString(_cursorIndexOfDisableState));
            }
            final ZoneReplaceFields _tmpZoneFields;
            // All six zone columns must be NULL for the zone to be left null; one non-null state
            // is enough to build a ZoneReplaceFields.
            if (_cursor.isNull(_cursorIndexOfZoneName) && _cursor.isNull(_cursorIndexOfNState) && _cursor.isNull(_cursorIndexOfHState) && _cursor.isNull(_cursorIndexOfLState) && _cursor.isNull(_cursorIndexOfXState) && _cursor.isNull(_cursorIndexOfXxState)) {
              _tmpZoneFields = null;
            } else {
              _tmpZoneFields = new ZoneReplaceFields();
              _tmpZoneFields.setZoneName(_cursor.getString(_cursorIndexOfZoneName));
              _tmpZoneFields.setNState(_cursor.getString(_cursorIndexOfNState));
              _tmpZoneFields.setHState(_cursor.getString(_cursorIndexOfHState));
              _tmpZoneFields.setLState(_cursor.getString(_cursorIndexOfLState));
              _tmpZoneFields.setXState(_cursor.getString(_cursorIndexOfXState));
              _tmpZoneFields.setXxState(_cursor.getString(_cursorIndexOfXxState));
            }
            final Replace _item;
            _item = new Replace();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            final ReplaceType _tmpType;
            final String _tmp_2;
            // type is read as its stored string and turned back into a ReplaceType by the same
            // converter used on writes.
            _tmp_2 = _cursor.getString(_cursorIndexOfType);
            _tmpType = __roomTypeConverters.replaceFromString(_tmp_2);
            _item.setType(_tmpType);
            _item.setKey(_cursor.getString(_cursorIndexOfKey));
            _item.setDeviceId(_cursor.getInt(_cursorIndexOfDeviceId));
            _item.setValue(_cursor.getString(_cursorIndexOfValue));
            _item.setNumber(_tmpNumber);
            _item.setRelayFields(_tmpRelayFields);
            _item.setZoneFields(_tmpZoneFields);
            _result[_index] = _item;
            _index ++;
          }
          return _result;
        } finally {
          // Closing the cursor in finally frees it even when a column lookup throws; the query
          // holder is kept, because later emissions run the same query again.
          _cursor.close();
        }
      }

      // The query holder goes back to Room's pool only when the garbage collector finalizes this
      // callable, after the stream no longer refers to it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Runs the query once on the calling thread and returns the device's rows ordered by id, highest
   * first; for stored ids 3, 7 and 5 the array holds them as 7, 5, 3.
   */
  @Override
  public Replace[] withDeviceIdDesc(final int deviceId) {
    final String _sql = "SELECT * FROM replace WHERE deviceId=? ORDER BY id DESC";
    // The pooled holder has room for one argument, the deviceId bound below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deviceId);
    // The query runs immediately, with no transaction and no change tracking, so the array is a
    // one-time snapshot that later writes do not update.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfNumberName = _cursor.getColumnIndexOrThrow("numberName");
      final int _cursorIndexOfNumberType = _cursor.getColumnIndexOrThrow("numberType");
      final int _cursorIndexOfBlock = _cursor.getColumnIndexOrThrow("block");
      final int _cursorIndexOfRelayName = _cursor.getColumnIndexOrThrow("relayName");
      final int _cursorIndexOfEnabledState = _cursor.getColumnIndexOrThrow("enabledState");
      final int _cursorIndexOfDisableState = _cursor.getColumnIndexOrThrow("disableState");
      final int _cursorIndexOfZoneName = _cursor.getColumnIndexOrThrow("zoneName");
      final int _cursorIndexOfNState = _cursor.getColumnIndexOrThrow("nState");
      final int _cursorIndexOfHState = _cursor.getColumnIndexOrThrow("hState");
      final int _cursorIndexOfLState = _cursor.getColumnIndexOrThrow("lState");
      final int _cursorIndexOfXState = _cursor.getColumnIndexOrThrow("xState");
      final int _cursorIndexOfXxState = _cursor.getColumnIndexOrThrow("xxState");
      final Replace[] _result = new Replace[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final NumberReplaceFields _tmpNumber;
        // Same rebuild rule as in withType: a number group whose three columns are all NULL
        // becomes a null number, not an empty object.
        if (_cursor.isNull(_cursorIndexOfNumberName) && _cursor.isNull(_cursorIndexOfNumberType) && _cursor.isNull(_cursorIndexOfBlock)) {
          _tmpNumber = null;
        } else {
          _tmpNumber = new NumberReplaceFields();
          _tmpNumber.setNumberName(_cursor.getString(_cursorIndexOfNumberName));
          final String _tmp;
          _tmp = _cursor.getString(_cursorIndexOfNumberType);
          _tmpNumber.setNumberType(__roomTypeConverters.replaceDeviceTypeFromString(_tmp));
          _tmpNumber.setBlock(_cursor.getString(_cursorIndexOfBlock));
        }
        final RelayReplaceFields _tmpRelayFields;
        if (_cursor.isNull(_cursorIndexOfRelayName) && _cursor.isNull(_cursorIndexOfEnabledState) && _cursor.isNull(_cursorIndexOfDisableState)) {
          _tmpRelayFields = null;
        } else {
          _tmpRelayFields = new RelayReplaceFields();
          _tmpRelayFields.setRelayName(_cursor.getString(_cursorIndexOfRelayName));
          _tmpRelayFields.setEnabledState(_cursor.getString(_cursorIndexOfEnabledState));
          _tmpRelayFields.setDisableState(_cursor.getString(_cursorIndexOfDisableState));
        }
        final ZoneReplaceFields _tmpZoneFields;
        if (_cursor.isNull(_cursorIndexOfZoneName) && _cursor.isNull(_cursorIndexOfNState) && _cursor.isNull(_cursorIndexOfHState) && _cursor.isNull(_cursorIndexOfLState) && _cursor.isNull(_cursorIndexOfXState) && _cursor.isNull(_cursorIndexOfXxState)) {
          _tmpZoneFields = null;
        } else {
          _tmpZoneFields = new ZoneReplaceFields();
          _tmpZoneFields.setZoneName(_cursor.getString(_cursorIndexOfZoneName));
          _tmpZoneFields.setNState(_cursor.getString(_cursorIndexOfNState));
          _tmpZoneFields.setHState(_cursor.getString(_cursorIndexOfHState));
          _tmpZoneFields.setLState(_cursor.getString(_cursorIndexOfLState));
          _tmpZoneFields.setXState(_cursor.getString(_cursorIndexOfXState));
          _tmpZoneFields.setXxState(_cursor.getString(_cursorIndexOfXxState));
        }
        final Replace _item;
        _item = new Replace();
        // id and deviceId are read with getInt, matching the int type of the values passed to the
        // delete and query methods.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        final ReplaceType _tmpType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfType);
        _tmpType = __roomTypeConverters.replaceFromString(_tmp_1);
        _item.setType(_tmpType);
        _item.setKey(_cursor.getString(_cursorIndexOfKey));
        _item.setDeviceId(_cursor.getInt(_cursorIndexOfDeviceId));
        _item.setValue(_cursor.getString(_cursorIndexOfValue));
        _item.setNumber(_tmpNumber);
        _item.setRelayFields(_tmpRelayFields);
        _item.setZoneFields(_tmpZoneFields);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query holder are released in finally because, unlike in
      // withType, the query is run only once.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Orders by the stored type string, descending, so the order follows the converter's text for
   * each ReplaceType compared as strings, not the enum's declaration order; rows with a NULL type
   * come last, because SQLite sorts NULL below any text.
   */
  @Override
  public Replace[] withDeviceId(final int deviceId) {
    final String _sql = "SELECT * FROM replace WHERE deviceId=? ORDER BY type DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deviceId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfNumberName = _cursor.getColumnIndexOrThrow("numberName");
      final int _cursorIndexOfNumberType = _cursor.getColumnIndexOrThrow("numberType");
      final int _cursorIndexOfBlock = _cursor.getColumnIndexOrThrow("block");
      final int _cursorIndexOfRelayName = _cursor.getColumnIndexOrThrow("relayName");
      final int _cursorIndexOfEnabledState = _cursor.getColumnIndexOrThrow("enabledState");
      final int _cursorIndexOfDisableState = _cursor.getColumnIndexOrThrow("disableState");
      final int _cursorIndexOfZoneName = _cursor.getColumnIndexOrThrow("zoneName");
      final int _cursorIndexOfNState = _cursor.getColumnIndexOrThrow("nState");
      final int _cursorIndexOfHState = _cursor.getColumnIndexOrThrow("hState");
      final int _cursorIndexOfLState = _cursor.getColumnIndexOrThrow("lState");
      final int _cursorIndexOfXState = _cursor.getColumnIndexOrThrow("xState");
      final int _cursorIndexOfXxState = _cursor.getColumnIndexOrThrow("xxState");
      // The result has one element per matching row; a device with no rows gets an empty array.
      final Replace[] _result = new Replace[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final NumberReplaceFields _tmpNumber;
        if (_cursor.isNull(_cursorIndexOfNumberName) && _cursor.isNull(_cursorIndexOfNumberType) && _cursor.isNull(_cursorIndexOfBlock)) {
          _tmpNumber = null;
        } else {
          _tmpNumber = new NumberReplaceFields();
          _tmpNumber.setNumberName(_cursor.getString(_cursorIndexOfNumberName));
          final String _tmp;
          _tmp = _cursor.getString(_cursorIndexOfNumberType);
          _tmpNumber.setNumberType(__roomTypeConverters.replaceDeviceTypeFromString(_tmp));
          _tmpNumber.setBlock(_cursor.getString(_cursorIndexOfBlock));
        }
        final RelayReplaceFields _tmpRelayFields;
        if (_cursor.isNull(_cursorIndexOfRelayName) && _cursor.isNull(_cursorIndexOfEnabledState) && _cursor.isNull(_cursorIndexOfDisableState)) {
          _tmpRelayFields = null;
        } else {
          _tmpRelayFields = new RelayReplaceFields();
          _tmpRelayFields.setRelayName(_cursor.getString(_cursorIndexOfRelayName));
          _tmpRelayFields.setEnabledState(_cursor.getString(_cursorIndexOfEnabledState));
          _tmpRelayFields.setDisableState(_cursor.getString(_cursorIndexOfDisableState));
        }
        final ZoneReplaceFields _tmpZoneFields;
        // Each of the three groups is checked on its own, so a row can come back with any mix of
        // number, relay and zone objects present or null.
        if (_cursor.isNull(_cursorIndexOfZoneName) && _cursor.isNull(_cursorIndexOfNState) && _cursor.isNull(_cursorIndexOfHState) && _cursor.isNull(_cursorIndexOfLState) && _cursor.isNull(_cursorIndexOfXState) && _cursor.isNull(_cursorIndexOfXxState)) {
          _tmpZoneFields = null;
        } else {
          _tmpZoneFields = new ZoneReplaceFields();
          _tmpZoneFields.setZoneName(_cursor.getString(_cursorIndexOfZoneName));
          _tmpZoneFields.setNState(_cursor.getString(_cursorIndexOfNState));
          _tmpZoneFields.setHState(_cursor.getString(_cursorIndexOfHState));
          _tmpZoneFields.setLState(_cursor.getString(_cursorIndexOfLState));
          _tmpZoneFields.setXState(_cursor.getString(_cursorIndexOfXState));
          _tmpZoneFields.setXxState(_cursor.getString(_cursorIndexOfXxState));
        }
        final Replace _item;
        _item = new Replace();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        final ReplaceType _tmpType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfType);
        // A type string the converter cannot map is passed to setType as whatever
        // replaceFromString returns for it.
        _tmpType = __roomTypeConverters.replaceFromString(_tmp_1);
        _item.setType(_tmpType);
        _item.setKey(_cursor.getString(_cursorIndexOfKey));
        _item.setDeviceId(_cursor.getInt(_cursorIndexOfDeviceId));
        _item.setValue(_cursor.getString(_cursorIndexOfValue));
        _item.setNumber(_tmpNumber);
        _item.setRelayFields(_tmpRelayFields);
        _item.setZoneFields(_tmpZoneFields);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // The cursor is closed before the holder is released, so the holder is returned to the pool
      // only after nothing reads through it.
      _cursor.close();
      _statement.release();
    }
  }
}

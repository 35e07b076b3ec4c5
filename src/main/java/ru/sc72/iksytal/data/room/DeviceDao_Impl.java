/*
 * Persists and reads Device rows in a Room database behind the DeviceDao interface. The
 * constructor builds three adapters: insert-or-replace, delete by id, and a full-row update by id.
 * Each is called inside its own transaction, and save returns the row id the insert produced.
 * Fields with no direct SQLite type pass through one shared RoomTypeConverters instance: the model
 * and the Integer[] terms become strings, and the two booleans become 1 or 0. all() is an RxJava
 * Flowable that runs again after every change to the device table, while withPhone is a one-shot
 * lookup on the calling thread.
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

import ru.sc72.iksytal.model.Device;

@SuppressWarnings("unchecked")
public class DeviceDao_Impl implements DeviceDao {
    /**
     * Every adapter and query here uses this database for its transactions and cursors.
     */
    private final RoomDatabase db;

    /**
     * Used by save; it maps a Device onto the sixteen placeholders of an INSERT OR REPLACE.
     */
    private final EntityInsertionAdapter insertionAdapterOfDevice;

    /**
     * Used by delete; it binds only the id.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapterOfDevice;

    /**
     * Used by update; it binds the same sixteen columns as the insert adapter and then binds the
     * id again for the WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapterOfDevice;

    /**
     * Writes go through modelToString and arrayToString, and reads go through modelFromString and
     * fromString; a saved Device reads back unchanged only if each pair undoes the other.
     */
    private final RoomTypeConverters roomTypeConverters = new RoomTypeConverters();

    public DeviceDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapterOfDevice = new EntityInsertionAdapter<Device>(db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) binds an id of 0 as NULL, so the row is written without an explicit
                // key, while a non-zero id replaces any existing row with that id. The placeholder
                // numbers in bind follow this column order.
                return "INSERT OR REPLACE INTO `Device`(`id`,`name`,`description`,`sim1`,`sim2`,`password`,`version`,`activeSim`,`model`,`showMessageWithoutRules`,`autoLogClear`,`logMaxCount`,`terms`,`lastReadMessageId`,`simIndex`,`orderIndex`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Device value) {
                // Five nullable strings follow; each null goes through bindNull because bindString
                // needs a value.
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDescription());
                }
                if (value.getSim1() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSim1());
                }
                if (value.getSim2() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSim2());
                }
                if (value.getPassword() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPassword());
                }
                // version is bound as a floating-point value and read back with getDouble.
                stmt.bindDouble(7, value.getVersion());
                stmt.bindLong(8, value.getActiveSim());
                final String _tmp;
                // A null from the converter is stored as NULL instead of being passed to
                // bindString.
                _tmp = roomTypeConverters.modelToString(value.getModel());
                if (_tmp == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, _tmp);
                }
                final int _tmp_1;
                // Booleans are stored as 1 or 0; reads treat any non-zero value as true.
                _tmp_1 = value.getShowMessageWithoutRules() ? 1 : 0;
                stmt.bindLong(10, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.getAutoLogClear() ? 1 : 0;
                stmt.bindLong(11, _tmp_2);
                stmt.bindLong(12, value.getLogMaxCount());
                final String _tmp_3;
                // terms, an Integer[], is turned into one string here; its layout is whatever
                // arrayToString writes and fromString has to parse.
                _tmp_3 = roomTypeConverters.arrayToString(value.getTerms());
                if (_tmp_3 == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, _tmp_3);
                }
                stmt.bindLong(14, value.getLastReadMessageId());
                stmt.bindLong(15, value.getSimIndex());
                stmt.bindLong(16, value.getOrderIndex());
            }
        };
        this.deletionAdapterOfDevice = new EntityDeletionOrUpdateAdapter<Device>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Device` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Device value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.updateAdapterOfDevice = new EntityDeletionOrUpdateAdapter<Device>(db) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT rewrites every column of the row whose id equals the last
                // placeholder. id is set to the same value it is matched on, so it stays the same.
                // If a constraint is violated the statement aborts and throws, and endTransaction
                // in update then rolls back.
                return "UPDATE OR ABORT `Device` SET `id` = ?,`name` = ?,`description` = ?,`sim1` = ?,`sim2` = ?,`password` = ?,`version` = ?,`activeSim` = ?,`model` = ?,`showMessageWithoutRules` = ?,`autoLogClear` = ?,`logMaxCount` = ?,`terms` = ?,`lastReadMessageId` = ?,`simIndex` = ?,`orderIndex` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Device value) {
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDescription());
                }
                if (value.getSim1() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSim1());
                }
                if (value.getSim2() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSim2());
                }
                if (value.getPassword() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPassword());
                }
                // This binding matches the insert adapter slot for slot; a column added to one has
                // to be added to the other at the same position.
                stmt.bindDouble(7, value.getVersion());
                stmt.bindLong(8, value.getActiveSim());
                final String _tmp;
                _tmp = roomTypeConverters.modelToString(value.getModel());
                if (_tmp == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, _tmp);
                }
                final int _tmp_1;
                _tmp_1 = value.getShowMessageWithoutRules() ? 1 : 0;
                stmt.bindLong(10, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.getAutoLogClear() ? 1 : 0;
                stmt.bindLong(11, _tmp_2);
                stmt.bindLong(12, value.getLogMaxCount());
                final String _tmp_3;
                _tmp_3 = roomTypeConverters.arrayToString(value.getTerms());
                if (_tmp_3 == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, _tmp_3);
                }
                stmt.bindLong(14, value.getLastReadMessageId());
                stmt.bindLong(15, value.getSimIndex());
                stmt.bindLong(16, value.getOrderIndex());
                // Slot 17 is the WHERE id; a Device whose id matches no row updates nothing and
                // raises no error.
                stmt.bindLong(17, value.getId());
            }
        };
    }

    @Override
    public long save(Device device) {
        this.db.beginTransaction();
        try {
            // insertAndReturnId gives the rowid SQLite reports for the new row, which tells the
            // caller the key chosen for a Device saved with id 0.
            long _result = this.insertionAdapterOfDevice.insertAndReturnId(device);
            // The id is held in a local so it can be returned after setTransactionSuccessful;
            // endTransaction in finally then commits, or rolls back if the insert threw earlier.
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void delete(Device device) {
        this.db.beginTransaction();
        try {
            // Only the id is bound, so the other fields of device do not affect which row is
            // removed; a missing id deletes nothing.
            this.deletionAdapterOfDevice.handle(device);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void update(Device device) {
        this.db.beginTransaction();
        try {
            // handle returns the number of updated rows, but it is dropped here, so callers cannot
            // tell whether any row matched.
            this.updateAdapterOfDevice.handle(device);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public Flowable<Device[]> all() {
        // No arguments are bound (a count of 0). Rows come out by orderIndex, with ties broken by
        // ascending id. The one statement is kept for every run of the Flowable.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM device ORDER BY orderIndex, id", 0);
        // Room runs the Callable when subscribed and after each invalidation of the device table,
        // emitting a fresh full array each time.
        return RxRoom.createFlowable(db, new String[]{"device"}, new Callable<Device[]>() {
            @Override
            public Device[] call() throws Exception {
                final Cursor _cursor = db.query(_statement);
                try {
                    // Column indices are looked up by name on each run; a missing column makes
                    // getColumnIndexOrThrow throw, which ends the stream with an error.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
                    final int _cursorIndexOfSim1 = _cursor.getColumnIndexOrThrow("sim1");
                    final int _cursorIndexOfSim2 = _cursor.getColumnIndexOrThrow("sim2");
                    final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
                    final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
                    final int _cursorIndexOfActiveSim = _cursor.getColumnIndexOrThrow("activeSim");
                    final int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
                    final int _cursorIndexOfShowMessageWithoutRules = _cursor.getColumnIndexOrThrow("showMessageWithoutRules");
                    final int _cursorIndexOfAutoLogClear = _cursor.getColumnIndexOrThrow("autoLogClear");
                    final int _cursorIndexOfLogMaxCount = _cursor.getColumnIndexOrThrow("logMaxCount");
                    final int _cursorIndexOfTerms = _cursor.getColumnIndexOrThrow("terms");
                    final int _cursorIndexOfLastReadMessageId = _cursor.getColumnIndexOrThrow("lastReadMessageId");
                    final int _cursorIndexOfSimIndex = _cursor.getColumnIndexOrThrow("simIndex");
                    final int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("orderIndex");
                    // The array is sized from getCount, so the loop fills it exactly; an empty
                    // table gives a zero-length array.
                    final Device[] _result = new Device[_cursor.getCount()];
                    int _index = 0;
                    while (_cursor.moveToNext()) {
                        final Device _item;
                        _item = new Device();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _item.setName(_tmpName);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        _item.setDescription(_tmpDescription);
                        final String _tmpSim1;
                        _tmpSim1 = _cursor.getString(_cursorIndexOfSim1);
                        _item.setSim1(_tmpSim1);
                        final String _tmpSim2;
                        _tmpSim2 = _cursor.getString(_cursorIndexOfSim2);
                        _item.setSim2(_tmpSim2);
                        final String _tmpPassword;
                        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                        _item.setPassword(_tmpPassword);
                        final double _tmpVersion;
                        _tmpVersion = _cursor.getDouble(_cursorIndexOfVersion);
                        _item.setVersion(_tmpVersion);
                        final int _tmpActiveSim;
                        _tmpActiveSim = _cursor.getInt(_cursorIndexOfActiveSim);
                        _item.setActiveSim(_tmpActiveSim);
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfModel);
                        // A NULL model column reaches modelFromString as null, and the converter
                        // decides what that becomes.
                        _item.setModel(roomTypeConverters.modelFromString(_tmp));
                        final boolean _tmpShowMessageWithoutRules;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfShowMessageWithoutRules);
                        // Any non-zero stored value reads as true, which matches the 1 or 0
                        // written by the adapters.
                        _tmpShowMessageWithoutRules = _tmp_1 != 0;
                        _item.setShowMessageWithoutRules(_tmpShowMessageWithoutRules);
                        final boolean _tmpAutoLogClear;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfAutoLogClear);
                        _tmpAutoLogClear = _tmp_2 != 0;
                        _item.setAutoLogClear(_tmpAutoLogClear);
                        final int _tmpLogMaxCount;
                        _tmpLogMaxCount = _cursor.getInt(_cursorIndexOfLogMaxCount);
                        _item.setLogMaxCount(_tmpLogMaxCount);
                        final Integer[] _tmpTerms;
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfTerms);
                        // The stored string is parsed back into Integer[] by the converter; a NULL
                        // column reaches fromString as null.
                        _tmpTerms = roomTypeConverters.fromString(_tmp_3);
                        _item.setTerms(_tmpTerms);
                        final int _tmpLastReadMessageId;
                        _tmpLastReadMessageId = _cursor.getInt(_cursorIndexOfLastReadMessageId);
                        _item.setLastReadMessageId(_tmpLastReadMessageId);
                        final int _tmpSimIndex;
                        _tmpSimIndex = _cursor.getInt(_cursorIndexOfSimIndex);
                        _item.setSimIndex(_tmpSimIndex);
                        final int _tmpOrderIndex;
                        _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
                        _item.setOrderIndex(_tmpOrderIndex);
                        _result[_index] = _item;
                        _index ++;
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even if mapping throws; the statement
                    // stays acquired for the next run.
                    _cursor.close();
                }
            }

            // The shared statement goes back to Room's pool only when this Callable is garbage
            // collected, because it must last through every run.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Runs once on the calling thread; unlike all(), it does not follow later changes to the
     * table.
     */
    @Override
    public Device[] withPhone(String phone) {
        // A device matches if either SIM field matches the pattern. LIKE treats % and _ in phone
        // as wildcards and ignores case for ASCII letters, so a phone with neither character must
        // equal sim1 or sim2.
        final String _sql = "SELECT * FROM device WHERE device.sim1 LIKE ? OR device.sim2 LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null phone is bound as NULL; LIKE NULL evaluates to NULL, so no row matches and an
        // empty array comes back.
        if (phone == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, phone);
        }
        // Slot 2 repeats slot 1 so the same value is tested against sim2.
        _argIndex = 2;
        if (phone == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, phone);
        }
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfSim1 = _cursor.getColumnIndexOrThrow("sim1");
            final int _cursorIndexOfSim2 = _cursor.getColumnIndexOrThrow("sim2");
            final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfActiveSim = _cursor.getColumnIndexOrThrow("activeSim");
            final int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
            final int _cursorIndexOfShowMessageWithoutRules = _cursor.getColumnIndexOrThrow("showMessageWithoutRules");
            final int _cursorIndexOfAutoLogClear = _cursor.getColumnIndexOrThrow("autoLogClear");
            final int _cursorIndexOfLogMaxCount = _cursor.getColumnIndexOrThrow("logMaxCount");
            final int _cursorIndexOfTerms = _cursor.getColumnIndexOrThrow("terms");
            final int _cursorIndexOfLastReadMessageId = _cursor.getColumnIndexOrThrow("lastReadMessageId");
            final int _cursorIndexOfSimIndex = _cursor.getColumnIndexOrThrow("simIndex");
            final int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("orderIndex");
            // The array is sized from getCount; no match gives a zero-length array, never null.
            final Device[] _result = new Device[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final Device _item;
                _item = new Device();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.setDescription(_tmpDescription);
                final String _tmpSim1;
                _tmpSim1 = _cursor.getString(_cursorIndexOfSim1);
                _item.setSim1(_tmpSim1);
                final String _tmpSim2;
                _tmpSim2 = _cursor.getString(_cursorIndexOfSim2);
                _item.setSim2(_tmpSim2);
                final String _tmpPassword;
                _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                _item.setPassword(_tmpPassword);
                final double _tmpVersion;
                _tmpVersion = _cursor.getDouble(_cursorIndexOfVersion);
                _item.setVersion(_tmpVersion);
                final int _tmpActiveSim;
                _tmpActiveSim = _cursor.getInt(_cursorIndexOfActiveSim);
                _item.setActiveSim(_tmpActiveSim);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfModel);
                // The model goes through the same converter as in all(), so both reads build
                // identical Device objects from one row.
                _item.setModel(roomTypeConverters.modelFromString(_tmp));
                final boolean _tmpShowMessageWithoutRules;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfShowMessageWithoutRules);
                _tmpShowMessageWithoutRules = _tmp_1 != 0;
                _item.setShowMessageWithoutRules(_tmpShowMessageWithoutRules);
                final boolean _tmpAutoLogClear;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfAutoLogClear);
                _tmpAutoLogClear = _tmp_2 != 0;
                _item.setAutoLogClear(_tmpAutoLogClear);
                final int _tmpLogMaxCount;
                _tmpLogMaxCount = _cursor.getInt(_cursorIndexOfLogMaxCount);
                _item.setLogMaxCount(_tmpLogMaxCount);
                final Integer[] _tmpTerms;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfTerms);
                // terms is parsed from its stored string by fromString, the reverse of what
                // arrayToString writes.
                _tmpTerms = roomTypeConverters.fromString(_tmp_3);
                _item.setTerms(_tmpTerms);
                final int _tmpLastReadMessageId;
                _tmpLastReadMessageId = _cursor.getInt(_cursorIndexOfLastReadMessageId);
                _item.setLastReadMessageId(_tmpLastReadMessageId);
                final int _tmpSimIndex;
                _tmpSimIndex = _cursor.getInt(_cursorIndexOfSimIndex);
                _item.setSimIndex(_tmpSimIndex);
                final int _tmpOrderIndex;
                _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
                _item.setOrderIndex(_tmpOrderIndex);
                _result[_index] = _item;
                _index ++;
            }
            return _result;
        } finally {
            // The cursor and the statement are both freed in finally, because this statement
            // serves only this one query.
            _cursor.close();
            _statement.release();
        }
    }
}

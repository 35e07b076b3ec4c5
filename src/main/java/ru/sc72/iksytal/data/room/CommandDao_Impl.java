/*
 * Stores, deletes and reads Command rows in a Room database behind the CommandDao interface. The
 * constructor builds two write adapters once: an INSERT OR REPLACE statement and a DELETE by id.
 * save and delete each run their adapter inside its own transaction. The two list reads return
 * RxJava Flowables that Room runs again whenever the command table changes. Each of them reuses
 * one bound query and maps every cursor row to a new Command in an array of the same size.
 * minOrderIndex runs once on the calling thread and returns a plain int.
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

import ru.sc72.iksytal.model.Command;

@SuppressWarnings("unchecked")
public class CommandDao_Impl implements CommandDao {
    /**
     * Every adapter and query here uses this database for its transactions and cursors.
     */
    private final RoomDatabase db;

    /**
     * Used by save; it holds the INSERT OR REPLACE text and fills its nine placeholders from a
     * Command.
     */
    private final EntityInsertionAdapter insertionAdapterOfCommand;

    /**
     * Used by delete; it binds only the id, so the other fields of the passed Command do not
     * affect which row is removed.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapterOfCommand;

    public CommandDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapterOfCommand = new EntityInsertionAdapter<Command>(db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) binds an id of 0 as NULL, so a Command whose id is still 0 is
                // written without an explicit key. Any other id names a row, and OR REPLACE
                // overwrites that row if it exists. The column order here sets the placeholder
                // numbers used in bind below.
                return "INSERT OR REPLACE INTO `Command`(`id`,`name`,`smsText`,`deviceId`,`selected`,`passwordNeeded`,`call`,`orderIndex`,`mainOrderIndex`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Command value) {
                // Placeholders are numbered from 1 in the query's column order; id takes slot 1,
                // and that is the value nullif compares with 0.
                stmt.bindLong(1, value.getId());
                // The two strings can be null and need bindNull; the int fields below are
                // primitives and are always bound as longs.
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getSmsText() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getSmsText());
                }
                stmt.bindLong(4, value.getDeviceId());
                stmt.bindLong(5, value.getSelected());
                stmt.bindLong(6, value.getPasswordNeeded());
                stmt.bindLong(7, value.getCall());
                stmt.bindLong(8, value.getOrderIndex());
                stmt.bindLong(9, value.getMainOrderIndex());
            }
        };
        this.deletionAdapterOfCommand = new EntityDeletionOrUpdateAdapter<Command>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Command` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Command value) {
                // A Command whose id matches no row deletes nothing and raises no error.
                stmt.bindLong(1, value.getId());
            }
        };
    }

    @Override
    public void save(Command command) {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the write back; on success the same endTransaction commits it.
        this.db.beginTransaction();
        try {
            this.insertionAdapterOfCommand.insert(command);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void delete(Command command) {
        this.db.beginTransaction();
        try {
            // handle returns the number of rows removed, but it is dropped here, so deleting a
            // missing row looks the same to the caller as deleting an existing one.
            this.deletionAdapterOfCommand.handle(command);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public Flowable<Command[]> withDeviceId(int deviceId) {
        // ORDER BY orderIndex, id keeps the list stable: rows with equal orderIndex come out by
        // ascending id. The statement is acquired and bound once and reused for every re-query of
        // this Flowable.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM command WHERE deviceId=? ORDER BY orderIndex, id", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, deviceId);
        // Room runs the Callable when subscribed and again each time a write invalidates the
        // command table, so every emission is a fresh full array rather than a set of changes.
        return RxRoom.createFlowable(db, new String[]{"command"}, new Callable<Command[]>() {
            @Override
            public Command[] call() throws Exception {
                final Cursor _cursor = db.query(_statement);
                try {
                    // Indices are looked up by name on each run; getColumnIndexOrThrow throws if a
                    // column is missing, which ends the Flowable with an error.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    final int _cursorIndexOfSmsText = _cursor.getColumnIndexOrThrow("smsText");
                    final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
                    final int _cursorIndexOfSelected = _cursor.getColumnIndexOrThrow("selected");
                    final int _cursorIndexOfPasswordNeeded = _cursor.getColumnIndexOrThrow("passwordNeeded");
                    final int _cursorIndexOfCall = _cursor.getColumnIndexOrThrow("call");
                    final int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("orderIndex");
                    final int _cursorIndexOfMainOrderIndex = _cursor.getColumnIndexOrThrow("mainOrderIndex");
                    // The array is sized from getCount before the loop, so _index fills it
                    // exactly; no matching rows give a zero-length array, not null.
                    final Command[] _result = new Command[_cursor.getCount()];
                    int _index = 0;
                    while (_cursor.moveToNext()) {
                        final Command _item;
                        _item = new Command();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpName;
                        // getString returns null for a NULL column, which matches the bindNull
                        // used when saving.
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _item.setName(_tmpName);
                        final String _tmpSmsText;
                        _tmpSmsText = _cursor.getString(_cursorIndexOfSmsText);
                        _item.setSmsText(_tmpSmsText);
                        final int _tmpDeviceId;
                        _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
                        _item.setDeviceId(_tmpDeviceId);
                        final int _tmpSelected;
                        _tmpSelected = _cursor.getInt(_cursorIndexOfSelected);
                        _item.setSelected(_tmpSelected);
                        final int _tmpPasswordNeeded;
                        _tmpPasswordNeeded = _cursor.getInt(_cursorIndexOfPasswordNeeded);
                        _item.setPasswordNeeded(_tmpPasswordNeeded);
                        final int _tmpCall;
                        _tmpCall = _cursor.getInt(_cursorIndexOfCall);
                        _item.setCall(_tmpCall);
                        final int _tmpOrderIndex;
                        _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
                        _item.setOrderIndex(_tmpOrderIndex);
                        final int _tmpMainOrderIndex;
                        _tmpMainOrderIndex = _cursor.getInt(_cursorIndexOfMainOrderIndex);
                        _item.setMainOrderIndex(_tmpMainOrderIndex);
                        _result[_index] = _item;
                        _index ++;
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even when mapping throws; the statement
                    // stays acquired for the next re-query.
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

    @Override
    public Flowable<Command[]> selectedWithDeviceId(int deviceId) {
        // selected=1 matches only rows whose selected is exactly 1, not other non-zero values.
        // With no ORDER BY, rows come in whatever order SQLite returns them. Otherwise this
        // Flowable behaves like the one in withDeviceId.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM command WHERE deviceId=? AND selected=1", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, deviceId);
        return RxRoom.createFlowable(db, new String[]{"command"}, new Callable<Command[]>() {
            @Override
            public Command[] call() throws Exception {
                final Cursor _cursor = db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    final int _cursorIndexOfSmsText = _cursor.getColumnIndexOrThrow("smsText");
                    final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
                    final int _cursorIndexOfSelected = _cursor.getColumnIndexOrThrow("selected");
                    final int _cursorIndexOfPasswordNeeded = _cursor.getColumnIndexOrThrow("passwordNeeded");
                    final int _cursorIndexOfCall = _cursor.getColumnIndexOrThrow("call");
                    final int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("orderIndex");
                    final int _cursorIndexOfMainOrderIndex = _cursor.getColumnIndexOrThrow("mainOrderIndex");
                    final Command[] _result = new Command[_cursor.getCount()];
                    int _index = 0;
                    while (_cursor.moveToNext()) {
                        final Command _item;
                        _item = new Command();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _item.setName(_tmpName);
                        final String _tmpSmsText;
                        _tmpSmsText = _cursor.getString(_cursorIndexOfSmsText);
                        _item.setSmsText(_tmpSmsText);
                        final int _tmpDeviceId;
                        _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
                        _item.setDeviceId(_tmpDeviceId);
                        final int _tmpSelected;
                        _tmpSelected = _cursor.getInt(_cursorIndexOfSelected);
                        _item.setSelected(_tmpSelected);
                        final int _tmpPasswordNeeded;
                        _tmpPasswordNeeded = _cursor.getInt(_cursorIndexOfPasswordNeeded);
                        _item.setPasswordNeeded(_tmpPasswordNeeded);
                        final int _tmpCall;
                        _tmpCall = _cursor.getInt(_cursorIndexOfCall);
                        _item.setCall(_tmpCall);
                        final int _tmpOrderIndex;
                        _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
                        _item.setOrderIndex(_tmpOrderIndex);
                        final int _tmpMainOrderIndex;
                        _tmpMainOrderIndex = _cursor.getInt(_cursorIndexOfMainOrderIndex);
                        _item.setMainOrderIndex(_tmpMainOrderIndex);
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
                _statement.release();
            }
        });
    }

    /**
     * Reads once and synchronously on the calling thread, and does not follow later changes.
     */
    @Override
    public int minOrderIndex(int deviceId) {
        final String _sql = "SELECT MIN(orderIndex) FROM command WHERE deviceId=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, deviceId);
        final Cursor _cursor = db.query(_statement);
        try {
            final int _result;
            // An aggregate query returns one row even when no command has this deviceId; MIN is
            // then NULL, and the result is whatever getInt reads from that NULL. The else branch
            // returns 0 only for a cursor with no rows at all.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            // This statement serves a single query, so it is released as soon as its cursor is
            // closed.
            _statement.release();
        }
    }
}

/*
 * Defines the SQLite schema for six tables, Device plus five tables tied to it by deviceId, and
 * hands out one lazily built DAO object per table. createOpenHelper wraps a RoomOpenHelper whose
 * delegate creates the tables on a fresh database, checks each table's real layout against the
 * expected one after a migration, and on every open enables foreign-key enforcement and starts
 * invalidation tracking. The schema version and the identity hash given to RoomOpenHelper must
 * match the hash written into room_master_table. Each DAO getter caches its instance in a volatile
 * field and locks on this database object when first creating it.
 */
package ru.sc72.iksytal.data.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppRoomDatabase_Impl extends AppRoomDatabase {
  /**
   * Null until deviceDao() first runs. It is volatile so that a thread on the unlocked fast path
   * sees a fully built instance once another thread has assigned it. The five fields below follow
   * the same rule for their own getters.
   */
  private volatile DeviceDao _deviceDao;

  private volatile CommandDao _commandDao;

  private volatile ReplaceDao _replaceDao;

  private volatile ModeDao _modeDao;

  private volatile MessageDao _messageDao;

  private volatile SimSignalLevelDao _simSignalLevelDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 6 is the schema version RoomOpenHelper compares with the stored one to decide between
    // create, migrate or open. The same hash string passed after this delegate is written into
    // room_master_table in createAllTables, and the two must stay equal or opening fails with a
    // schema-mismatch error.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Device has no foreign keys of its own. The other five tables point at its id, so its
        // rows must exist before any dependent row is inserted while foreign_keys is ON.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Device` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `sim1` TEXT NOT NULL, `sim2` TEXT NOT NULL, `password` TEXT NOT NULL, `version` REAL NOT NULL, `activeSim` INTEGER NOT NULL, `model` TEXT, `showMessageWithoutRules` INTEGER NOT NULL, `autoLogClear` INTEGER NOT NULL, `logMaxCount` INTEGER NOT NULL, `terms` TEXT NOT NULL, `lastReadMessageId` INTEGER NOT NULL, `simIndex` INTEGER NOT NULL, `orderIndex` INTEGER NOT NULL)");
        // ON DELETE CASCADE removes a device's commands when the device row is deleted, but only
        // on connections where onOpen has enabled foreign keys.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Command` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `smsText` TEXT NOT NULL, `deviceId` INTEGER NOT NULL, `selected` INTEGER NOT NULL, `passwordNeeded` INTEGER NOT NULL, `call` INTEGER NOT NULL, `orderIndex` INTEGER NOT NULL, `mainOrderIndex` INTEGER NOT NULL, FOREIGN KEY(`deviceId`) REFERENCES `Device`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Non-unique index on deviceId, so per-device lookups and the cascade check on a Device
        // delete avoid a full scan of Command.
        _db.execSQL("CREATE  INDEX `index_Command_deviceId` ON `Command` (`deviceId`)");
        // Unlike the other child tables, Replace uses ON DELETE NO ACTION. With foreign keys on,
        // deleting a Device that still has Replace rows fails unless those rows are removed first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Replace` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `key` TEXT NOT NULL, `deviceId` INTEGER NOT NULL, `value` TEXT NOT NULL, `numberName` TEXT NOT NULL, `numberType` TEXT NOT NULL, `block` TEXT NOT NULL, `relayName` TEXT NOT NULL, `enabledState` TEXT NOT NULL, `disableState` TEXT NOT NULL, `zoneName` TEXT NOT NULL, `nState` TEXT NOT NULL, `hState` TEXT NOT NULL, `lState` TEXT NOT NULL, `xState` TEXT NOT NULL, `xxState` TEXT NOT NULL, FOREIGN KEY(`deviceId`) REFERENCES `Device`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE  INDEX `index_Replace_deviceId` ON `Replace` (`deviceId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Mode` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `deviceId` INTEGER NOT NULL, `selected` INTEGER NOT NULL, `orderIndex` INTEGER NOT NULL, `mainOrderIndex` INTEGER NOT NULL, `num` INTEGER, `temp1` TEXT NOT NULL, `temp2` TEXT NOT NULL, `separateCheck` INTEGER NOT NULL, FOREIGN KEY(`deviceId`) REFERENCES `Device`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_Mode_deviceId` ON `Mode` (`deviceId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Message` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `body` TEXT NOT NULL, `date` INTEGER NOT NULL, `deviceId` INTEGER NOT NULL, `transformed` TEXT, FOREIGN KEY(`deviceId`) REFERENCES `Device`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Unique on (deviceId, date, body). A second Message with the same device, timestamp and
        // text violates this constraint. How that conflict is handled depends on the insert
        // statement that writes the row.
        _db.execSQL("CREATE UNIQUE INDEX `index_Message_deviceId_date_body` ON `Message` (`deviceId`, `date`, `body`)");
        // Each row stores one reading: a value for a simIndex at a date, for one device. Readings
        // are cascaded away with their device.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SimSignalLevel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceId` INTEGER NOT NULL, `value` INTEGER NOT NULL, `simIndex` INTEGER NOT NULL, `date` INTEGER NOT NULL, FOREIGN KEY(`deviceId`) REFERENCES `Device`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_SimSignalLevel_deviceId` ON `SimSignalLevel` (`deviceId`)");
        // room_master_table holds a single row with id 42. It records which schema hash the file
        // was built with, so a later open can tell whether the file matches this code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites row 42 instead of failing if the row already exists, for
        // example after the entity tables were dropped and recreated.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"74e380be39ad63e92165065f8c22009c\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the six entity tables. room_master_table stays, and createAllTables
        // overwrites its row afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `Device`");
        _db.execSQL("DROP TABLE IF EXISTS `Command`");
        _db.execSQL("DROP TABLE IF EXISTS `Replace`");
        _db.execSQL("DROP TABLE IF EXISTS `Mode`");
        _db.execSQL("DROP TABLE IF EXISTS `Message`");
        _db.execSQL("DROP TABLE IF EXISTS `SimSignalLevel`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs only after the tables exist. Registered callbacks are called in list order, and a
        // null list means none were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before anything else so that code run by the tracker or callbacks below already
        // sees the open database.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection before user callbacks run, so writes they
        // make are seen by observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Runs after a migration. For each table it builds the expected TableInfo and compares it
        // with the one read from the file. The first table that differs throws, and the message
        // shows both. Column arguments are name, SQL type, notNull, and primary-key position,
        // where 0 means not part of the key.
        final HashMap<String, TableInfo.Column> _columnsDevice = new HashMap<String, TableInfo.Column>(16);
        // Position 1 marks id as the first and only primary-key column. Every other column passes
        // 0.
        _columnsDevice.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsDevice.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsDevice.put("description", new TableInfo.Column("description", "TEXT", true, 0));
        _columnsDevice.put("sim1", new TableInfo.Column("sim1", "TEXT", true, 0));
        _columnsDevice.put("sim2", new TableInfo.Column("sim2", "TEXT", true, 0));
        _columnsDevice.put("password", new TableInfo.Column("password", "TEXT", true, 0));
        _columnsDevice.put("version", new TableInfo.Column("version", "REAL", true, 0));
        _columnsDevice.put("activeSim", new TableInfo.Column("activeSim", "INTEGER", true, 0));
        // model is the one nullable Device column, so notNull is false here, matching the column
        // declared without NOT NULL.
        _columnsDevice.put("model", new TableInfo.Column("model", "TEXT", false, 0));
        _columnsDevice.put("showMessageWithoutRules", new TableInfo.Column("showMessageWithoutRules", "INTEGER", true, 0));
        _columnsDevice.put("autoLogClear", new TableInfo.Column("autoLogClear", "INTEGER", true, 0));
        _columnsDevice.put("logMaxCount", new TableInfo.Column("logMaxCount", "INTEGER", true, 0));
        _columnsDevice.put("terms", new TableInfo.Column("terms", "TEXT", true, 0));
        _columnsDevice.put("lastReadMessageId", new TableInfo.Column("lastReadMessageId", "INTEGER", true, 0));
        _columnsDevice.put("simIndex", new TableInfo.Column("simIndex", "INTEGER", true, 0));
        _columnsDevice.put("orderIndex", new TableInfo.Column("orderIndex", "INTEGER", true, 0));
        // Device has no foreign keys or indices. Both sets are empty, and the live table must have
        // none either to be equal.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDevice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDevice = new TableInfo("Device", _columnsDevice, _foreignKeysDevice, _indicesDevice);
        // Reads the columns, foreign keys and indices the migrated file actually has for Device.
        final TableInfo _existingDevice = TableInfo.read(_db, "Device");
        // Equality covers the table name, columns, foreign keys and indices. For example, a
        // migration that added orderIndex as nullable would differ in notNull and stop the open
        // here.
        if (! _infoDevice.equals(_existingDevice)) {
          throw new IllegalStateException("Migration didn't properly handle Device(ru.sc72.iksytal.model.Device).\n"
                  + " Expected:\n" + _infoDevice + "\n"
                  + " Found:\n" + _existingDevice);
        }
        final HashMap<String, TableInfo.Column> _columnsCommand = new HashMap<String, TableInfo.Column>(9);
        _columnsCommand.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCommand.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsCommand.put("smsText", new TableInfo.Column("smsText", "TEXT", true, 0));
        _columnsCommand.put("deviceId", new TableInfo.Column("deviceId", "INTEGER", true, 0));
        _columnsCommand.put("selected", new TableInfo.Column("selected", "INTEGER", true, 0));
        _columnsCommand.put("passwordNeeded", new TableInfo.Column("passwordNeeded", "INTEGER", true, 0));
        _columnsCommand.put("call", new TableInfo.Column("call", "INTEGER", true, 0));
        _columnsCommand.put("orderIndex", new TableInfo.Column("orderIndex", "INTEGER", true, 0));
        _columnsCommand.put("mainOrderIndex", new TableInfo.Column("mainOrderIndex", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCommand = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are the referenced table, ON DELETE action, ON UPDATE action, local columns,
        // and referenced columns. So this is deviceId to Device.id with delete CASCADE and update
        // NO ACTION.
        _foreignKeysCommand.add(new TableInfo.ForeignKey("Device", "CASCADE", "NO ACTION", Arrays.asList("deviceId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesCommand = new HashSet<TableInfo.Index>(1);
        // Arguments are the index name, unique flag, and columns. It must match the CREATE INDEX
        // in createAllTables exactly, including the name.
        _indicesCommand.add(new TableInfo.Index("index_Command_deviceId", false, Arrays.asList("deviceId")));
        final TableInfo _infoCommand = new TableInfo("Command", _columnsCommand, _foreignKeysCommand, _indicesCommand);
        final TableInfo _existingCommand = TableInfo.read(_db, "Command");
        if (! _infoCommand.equals(_existingCommand)) {
          throw new IllegalStateException("Migration didn't properly handle Command(ru.sc72.iksytal.model.Command).\n"
                  + " Expected:\n" + _infoCommand + "\n"
                  + " Found:\n" + _existingCommand);
        }
        final HashMap<String, TableInfo.Column> _columnsReplace = new HashMap<String, TableInfo.Column>(17);
        _columnsReplace.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsReplace.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsReplace.put("key", new TableInfo.Column("key", "TEXT", true, 0));
        _columnsReplace.put("deviceId", new TableInfo.Column("deviceId", "INTEGER", true, 0));
        _columnsReplace.put("value", new TableInfo.Column("value", "TEXT", true, 0));
        _columnsReplace.put("numberName", new TableInfo.Column("numberName", "TEXT", true, 0));
        _columnsReplace.put("numberType", new TableInfo.Column("numberType", "TEXT", true, 0));
        _columnsReplace.put("block", new TableInfo.Column("block", "TEXT", true, 0));
        _columnsReplace.put("relayName", new TableInfo.Column("relayName", "TEXT", true, 0));
        _columnsReplace.put("enabledState", new TableInfo.Column("enabledState", "TEXT", true, 0));
        _columnsReplace.put("disableState", new TableInfo.Column("disableState", "TEXT", true, 0));
        _columnsReplace.put("zoneName", new TableInfo.Column("zoneName", "TEXT", true, 0));
        _columnsReplace.put("nState", new TableInfo.Column("nState", "TEXT", true, 0));
        _columnsReplace.put("hState", new TableInfo.Column("hState", "TEXT", true, 0));
        _columnsReplace.put("lState", new TableInfo.Column("lState", "TEXT", true, 0));
        _columnsReplace.put("xState", new TableInfo.Column("xState", "TEXT", true, 0));
        _columnsReplace.put("xxState", new TableInfo.Column("xxState", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReplace = new HashSet<TableInfo.ForeignKey>(1);
        // Both actions are NO ACTION, mirroring the Replace DDL. A migration that gave Replace a
        // cascading key would fail this check.
        _foreignKeysReplace.add(new TableInfo.ForeignKey("Device", "NO ACTION", "NO ACTION", Arrays.asList("deviceId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesReplace = new HashSet<TableInfo.Index>(1);
        _indicesReplace.add(new TableInfo.Index("index_Replace_deviceId", false, Arrays.asList("deviceId")));
        final TableInfo _infoReplace = new TableInfo("Replace", _columnsReplace, _foreignKeysReplace, _indicesReplace);
        final TableInfo _existingReplace = TableInfo.read(_db, "Replace");
        if (! _infoReplace.equals(_existingReplace)) {
          throw new IllegalStateException("Migration didn't properly handle Replace(ru.sc72.iksytal.model.Replace).\n"
                  + " Expected:\n" + _infoReplace + "\n"
                  + " Found:\n" + _existingReplace);
        }
        final HashMap<String, TableInfo.Column> _columnsMode = new HashMap<String, TableInfo.Column>(10);
        _columnsMode.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMode.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsMode.put("deviceId", new TableInfo.Column("deviceId", "INTEGER", true, 0));
        _columnsMode.put("selected", new TableInfo.Column("selected", "INTEGER", true, 0));
        _columnsMode.put("orderIndex", new TableInfo.Column("orderIndex", "INTEGER", true, 0));
        _columnsMode.put("mainOrderIndex", new TableInfo.Column("mainOrderIndex", "INTEGER", true, 0));
        // num is the nullable Mode column. Every other Mode column is NOT NULL.
        _columnsMode.put("num", new TableInfo.Column("num", "INTEGER", false, 0));
        _columnsMode.put("temp1", new TableInfo.Column("temp1", "TEXT", true, 0));
        _columnsMode.put("temp2", new TableInfo.Column("temp2", "TEXT", true, 0));
        _columnsMode.put("separateCheck", new TableInfo.Column("separateCheck", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMode = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysMode.add(new TableInfo.ForeignKey("Device", "CASCADE", "NO ACTION", Arrays.asList("deviceId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesMode = new HashSet<TableInfo.Index>(1);
        _indicesMode.add(new TableInfo.Index("index_Mode_deviceId", false, Arrays.asList("deviceId")));
        final TableInfo _infoMode = new TableInfo("Mode", _columnsMode, _foreignKeysMode, _indicesMode);
        final TableInfo _existingMode = TableInfo.read(_db, "Mode");
        if (! _infoMode.equals(_existingMode)) {
          throw new IllegalStateException("Migration didn't properly handle Mode(ru.sc72.iksytal.model.Mode).\n"
                  + " Expected:\n" + _infoMode + "\n"
                  + " Found:\n" + _existingMode);
        }
        final HashMap<String, TableInfo.Column> _columnsMessage = new HashMap<String, TableInfo.Column>(5);
        _columnsMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMessage.put("body", new TableInfo.Column("body", "TEXT", true, 0));
        _columnsMessage.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsMessage.put("deviceId", new TableInfo.Column("deviceId", "INTEGER", true, 0));
        // transformed may be null, unlike body, date and deviceId.
        _columnsMessage.put("transformed", new TableInfo.Column("transformed", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessage = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysMessage.add(new TableInfo.ForeignKey("Device", "CASCADE", "NO ACTION", Arrays.asList("deviceId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesMessage = new HashSet<TableInfo.Index>(1);
        // Unique flag true, with columns in the order deviceId, date, body. Both the flag and the
        // order must match the live index.
        _indicesMessage.add(new TableInfo.Index("index_Message_deviceId_date_body", true, Arrays.asList("deviceId", "date", "body")));
        final TableInfo _infoMessage = new TableInfo("Message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
        final TableInfo _existingMessage = TableInfo.read(_db, "Message");
        if (! _infoMessage.equals(_existingMessage)) {
          throw new IllegalStateException("Migration didn't properly handle Message(ru.sc72.iksytal.model.Message).\n"
                  + " Expected:\n" + _infoMessage + "\n"
                  + " Found:\n" + _existingMessage);
        }
        final HashMap<String, TableInfo.Column> _columnsSimSignalLevel = new HashMap<String, TableInfo.Column>(5);
        _columnsSimSignalLevel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSimSignalLevel.put("deviceId", new TableInfo.Column("deviceId", "INTEGER", true, 0));
        _columnsSimSignalLevel.put("value", new TableInfo.Column("value", "INTEGER", true, 0));
        _columnsSimSignalLevel.put("simIndex", new TableInfo.Column("simIndex", "INTEGER", true, 0));
        _columnsSimSignalLevel.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSimSignalLevel = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSimSignalLevel.add(new TableInfo.ForeignKey("Device", "CASCADE", "NO ACTION", Arrays.asList("deviceId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSimSignalLevel = new HashSet<TableInfo.Index>(1);
        _indicesSimSignalLevel.add(new TableInfo.Index("index_SimSignalLevel_deviceId", false, Arrays.asList("deviceId")));
        final TableInfo _infoSimSignalLevel = new TableInfo("SimSignalLevel", _columnsSimSignalLevel, _foreignKeysSimSignalLevel, _indicesSimSignalLevel);
        final TableInfo _existingSimSignalLevel = TableInfo.read(_db, "SimSignalLevel");
        if (! _infoSimSignalLevel.equals(_existingSimSignalLevel)) {
          throw new IllegalStateException("Migration didn't properly handle SimSignalLevel(ru.sc72.iksytal.model.SimSignalLevel).\n"
                  + " Expected:\n" + _infoSimSignalLevel + "\n"
                  + " Found:\n" + _existingSimSignalLevel);
        }
      }
    }, "74e380be39ad63e92165065f8c22009c");
    // Uses the file name from the Room configuration and attaches the callback above, so create,
    // upgrade and open events reach the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides which SQLite helper backs the database. This
    // class only supplies the settings.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists every table whose writes should be reported to observers. A table missing from this
    // list would not trigger invalidation.
    return new InvalidationTracker(this, "Device","Command","Replace","Mode","Message","SimSignalLevel");
  }

  @Override
  public DeviceDao deviceDao() {
    // Fast path with no lock once the instance exists.
    if (_deviceDao != null) {
      return _deviceDao;
    } else {
      // Locks on this database object, the same lock every other DAO getter uses, so only one
      // thread at a time can create any DAO.
      synchronized(this) {
        // Checked again under the lock because another thread may have built the instance between
        // the first check and taking the lock. Without this, two DeviceDao_Impl objects could be
        // made.
        if(_deviceDao == null) {
          _deviceDao = new DeviceDao_Impl(this);
        }
        return _deviceDao;
      }
    }
  }

  @Override
  public CommandDao commandDao() {
    // Same two-step creation as deviceDao, here for CommandDao_Impl.
    if (_commandDao != null) {
      return _commandDao;
    } else {
      synchronized(this) {
        if(_commandDao == null) {
          _commandDao = new CommandDao_Impl(this);
        }
        return _commandDao;
      }
    }
  }

  @Override
  public ReplaceDao replaceDao() {
    // Same two-step creation, for ReplaceDao_Impl.
    if (_replaceDao != null) {
      return _replaceDao;
    } else {
      synchronized(this) {
        if(_replaceDao == null) {
          _replaceDao = new ReplaceDao_Impl(this);
        }
        return _replaceDao;
      }
    }
  }

  @Override
  public ModeDao modeDao() {
    // Same two-step creation, for ModeDao_Impl.
    if (_modeDao != null) {
      return _modeDao;
    } else {
      synchronized(this) {
        if(_modeDao == null) {
          _modeDao = new ModeDao_Impl(this);
        }
        return _modeDao;
      }
    }
  }

  @Override
  public MessageDao messageDao() {
    // Same two-step creation, for MessageDao_Impl.
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
        return _messageDao;
      }
    }
  }

  @Override
  public SimSignalLevelDao simSignalLevelDao() {
    // Same two-step creation, for SimSignalLevelDao_Impl. After the first call, every later call
    // returns the cached object.
    if (_simSignalLevelDao != null) {
      return _simSignalLevelDao;
    } else {
      synchronized(this) {
        if(_simSignalLevelDao == null) {
          _simSignalLevelDao = new SimSignalLevelDao_Impl(this);
        }
        return _simSignalLevelDao;
      }
    }
  }
}

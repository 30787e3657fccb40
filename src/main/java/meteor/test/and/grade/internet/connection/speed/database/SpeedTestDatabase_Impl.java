/*
 * Supplies the Room machinery behind SpeedTestDatabase. It creates the speed_test and app_choice
 * tables at schema version 3038000 and, after any migration, checks that both match the expected
 * columns. It also tracks changes to both tables for observers, empties them on request and hands
 * out one cached DAO of each kind. Room calls createOpenHelper when building the database.
 * onCreate then feeds the builder's callbacks, which is how the default app_choice rows get
 * written.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.storage2.AppChoiceDao;
import app.storage2.AppChoiceDaoImpl;
import app.storage2.SpeedTestDao;
import app.storage2.SpeedTestDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class SpeedTestDatabase_Impl extends SpeedTestDatabase {
  /**
   * Null until speedTestDao is first called. volatile lets the unlocked read in that method see an
   * instance another thread has set.
   */
  public volatile SpeedTestDao _speedTestDao;

  public volatile AppChoiceDao _appChoiceDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // This version must equal the end version of the last registered migration, or Room finds no
    // path to open an older file.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3038000) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `speed_test` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `time` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `connection_type` INTEGER NOT NULL, `network_name_sim` TEXT, `network_name` TEXT, `latency` INTEGER NOT NULL, `download_speed` INTEGER NOT NULL, `upload_speed` INTEGER NOT NULL, `public_ip` TEXT, `internal_ip` TEXT, `ssid` TEXT, `app_performance` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_choice` (`name` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        // Room keeps the schema identity hash in this table and compares it on open, so a file
        // whose hash differs from the one passed below is refused.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1ed0c23a1e9a85620143f1e875f9f288\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped. room_master_table stays and is rewritten by
        // createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `speed_test`");
        _db.execSQL("DROP TABLE IF EXISTS `app_choice`");
      }

      // Runs the builder's callbacks once the tables exist, so the default rows go in on create.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference and the invalidation tracker are set up before the user callbacks
        // run, so those callbacks can already query and be observed.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column gives type, not-null flag and primary-key position (0 = not in the key).
        // Because the columns sit in a map, their order does not matter, but a differing type or
        // nullability fails the check.
        final HashMap<String, TableInfo.Column> _columnsSpeedTest = new HashMap<String, TableInfo.Column>(15);
        _columnsSpeedTest.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSpeedTest.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsSpeedTest.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsSpeedTest.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsSpeedTest.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsSpeedTest.put("connection_type", new TableInfo.Column("connection_type", "INTEGER", true, 0));
        _columnsSpeedTest.put("network_name_sim", new TableInfo.Column("network_name_sim", "TEXT", false, 0));
        _columnsSpeedTest.put("network_name", new TableInfo.Column("network_name", "TEXT", false, 0));
        _columnsSpeedTest.put("latency", new TableInfo.Column("latency", "INTEGER", true, 0));
        _columnsSpeedTest.put("download_speed", new TableInfo.Column("download_speed", "INTEGER", true, 0));
        _columnsSpeedTest.put("upload_speed", new TableInfo.Column("upload_speed", "INTEGER", true, 0));
        _columnsSpeedTest.put("public_ip", new TableInfo.Column("public_ip", "TEXT", false, 0));
        _columnsSpeedTest.put("internal_ip", new TableInfo.Column("internal_ip", "TEXT", false, 0));
        _columnsSpeedTest.put("ssid", new TableInfo.Column("ssid", "TEXT", false, 0));
        _columnsSpeedTest.put("app_performance", new TableInfo.Column("app_performance", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSpeedTest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSpeedTest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSpeedTest = new TableInfo("speed_test", _columnsSpeedTest, _foreignKeysSpeedTest, _indicesSpeedTest);
        final TableInfo _existingSpeedTest = TableInfo.read(_db, "speed_test");
        // A mismatch throws and stops the database from opening rather than letting DAOs run on a
        // wrong schema.
        if (! _infoSpeedTest.equals(_existingSpeedTest)) {
          throw new IllegalStateException("Migration didn't properly handle speed_test(meteor.test.and.grade.internet.connection.speed.dataobjects.SpeedTestResult).\n"
                  + " Expected:\n" + _infoSpeedTest + "\n"
                  + " Found:\n" + _existingSpeedTest);
        }
        final HashMap<String, TableInfo.Column> _columnsAppChoice = new HashMap<String, TableInfo.Column>(2);
        _columnsAppChoice.put("name", new TableInfo.Column("name", "TEXT", true, 1));
        _columnsAppChoice.put("position", new TableInfo.Column("position", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppChoice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppChoice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppChoice = new TableInfo("app_choice", _columnsAppChoice, _foreignKeysAppChoice, _indicesAppChoice);
        final TableInfo _existingAppChoice = TableInfo.read(_db, "app_choice");
        if (! _infoAppChoice.equals(_existingAppChoice)) {
          throw new IllegalStateException("Migration didn't properly handle app_choice(meteor.test.and.grade.internet.connection.speed.dataobjects.AppChoice).\n"
                  + " Expected:\n" + _infoAppChoice + "\n"
                  + " Found:\n" + _existingAppChoice);
        }
      }
    }, "1ed0c23a1e9a85620143f1e875f9f288", "1d4a0aba0fa8733c76dc5ca4072cf5a6");
    final Context _context = configuration.context;
    final String _name = configuration.name;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // The RoomOpenHelper is the callback, so SQLite's create, upgrade and open events all pass
    // through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openHelper).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Observers can only subscribe to the table names listed here.
    return new InvalidationTracker(this, "speed_test","app_choice");
  }

  // Empties both entity tables in one transaction; room_master_table keeps its row.
  @Override
  public void clearAllTables() {
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    // Both deletes commit together or not at all. DELETE does not reset the AUTOINCREMENT counter,
    // so new speed_test ids continue past the old ones.
    beginTransaction();
    try {
      _db.execSQL("DELETE FROM `speed_test`");
      _db.execSQL("DELETE FROM `app_choice`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  @Override
  public SpeedTestDao speedTestDao() {
    // Uses double-checked locking: the first read skips the lock once the DAO exists. The second
    // null check inside the lock stops two threads that both saw null from each creating a DAO.
    if (_speedTestDao != null) {
      return _speedTestDao;
    } else {
      synchronized(this) {
        if(_speedTestDao == null) {
          _speedTestDao = new SpeedTestDaoImpl(this);
        }
        return _speedTestDao;
      }
    }
  }

  @Override
  public AppChoiceDao appChoiceDao() {
    // Same lazy, locked creation as speedTestDao, using the same monitor (this).
    if (_appChoiceDao != null) {
      return _appChoiceDao;
    } else {
      synchronized(this) {
        if(_appChoiceDao == null) {
          _appChoiceDao = new AppChoiceDaoImpl(this);
        }
        return _appChoiceDao;
      }
    }
  }
}

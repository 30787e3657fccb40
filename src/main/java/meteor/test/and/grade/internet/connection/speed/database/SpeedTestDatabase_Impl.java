package meteor.test.and.grade.internet.connection.speed.database;

import android.content.Context;

import app.storage2.AppChoiceDao;
import app.storage2.AppChoiceDaoImpl;
import app.storage2.SpeedTestDao;
import app.storage2.SpeedTestDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class SpeedTestDatabase_Impl extends SpeedTestDatabase {
  public volatile SpeedTestDao _speedTestDao;

  public volatile AppChoiceDao _appChoiceDao;

  @Override
  public b.t.a.c_2 a(final b.r.a_2 configuration) {
    // 3038000 must equal the endVersion given to AppChoiceMigration, or that step never ends at
    // this schema.
    final b.r.f_2 _openHelper = new b.r.f_2(configuration, new b.r.f_2.a_2(3038000) {
      @Override
      public void a(b.t.a.b_2 _db) {
        ((b.t.a.g.a_2) _db).b.execSQL("CREATE TABLE IF NOT EXISTS `speed_test` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `time` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `connection_type` INTEGER NOT NULL, `network_name_sim` TEXT, `network_name` TEXT, `latency` INTEGER NOT NULL, `download_speed` INTEGER NOT NULL, `upload_speed` INTEGER NOT NULL, `public_ip` TEXT, `internal_ip` TEXT, `ssid` TEXT, `app_performance` TEXT)");
        ((b.t.a.g.a_2) _db).b.execSQL("CREATE TABLE IF NOT EXISTS `app_choice` (`name` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        ((b.t.a.g.a_2) _db).b.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        ((b.t.a.g.a_2) _db).b.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1ed0c23a1e9a85620143f1e875f9f288\")");
      }

      // Only the two entity tables are dropped. room_master_table is left in place.
      @Override
      public void b(b.t.a.b_2 _db) {
        ((b.t.a.g.a_2) _db).b.execSQL("DROP TABLE IF EXISTS `speed_test`");
        ((b.t.a.g.a_2) _db).b.execSQL("DROP TABLE IF EXISTS `app_choice`");
      }

      // Rebuilds the expected shape of each table and compares it with the live one. Any
      // difference throws, so a change to a CREATE statement or to migration SQL must be mirrored
      // here.
      @Override
      public void c(b.t.a.b_2 _db) {
        // Capacity 15 matches the number of speed_test columns.
        final HashMap<String, b.r.j.a_2.a_3> _columnsSpeedTest = new HashMap<String, b.r.j.a_2.a_3>(15);
        // The third argument mirrors NOT NULL. The fourth is the primary-key position: 1 for id, 0
        // for the other columns.
        _columnsSpeedTest.put("id", new b.r.j.a_2.a_3("id", "INTEGER", true, 1));
        _columnsSpeedTest.put("name", new b.r.j.a_2.a_3("name", "TEXT", false, 0));
        _columnsSpeedTest.put("time", new b.r.j.a_2.a_3("time", "INTEGER", true, 0));
        _columnsSpeedTest.put("latitude", new b.r.j.a_2.a_3("latitude", "REAL", true, 0));
        _columnsSpeedTest.put("longitude", new b.r.j.a_2.a_3("longitude", "REAL", true, 0));
        _columnsSpeedTest.put("connection_type", new b.r.j.a_2.a_3("connection_type", "INTEGER", true, 0));
        _columnsSpeedTest.put("network_name_sim", new b.r.j.a_2.a_3("network_name_sim", "TEXT", false, 0));
        _columnsSpeedTest.put("network_name", new b.r.j.a_2.a_3("network_name", "TEXT", false, 0));
        _columnsSpeedTest.put("latency", new b.r.j.a_2.a_3("latency", "INTEGER", true, 0));
        _columnsSpeedTest.put("download_speed", new b.r.j.a_2.a_3("download_speed", "INTEGER", true, 0));
        _columnsSpeedTest.put("upload_speed", new b.r.j.a_2.a_3("upload_speed", "INTEGER", true, 0));
        _columnsSpeedTest.put("public_ip", new b.r.j.a_2.a_3("public_ip", "TEXT", false, 0));
        _columnsSpeedTest.put("internal_ip", new b.r.j.a_2.a_3("internal_ip", "TEXT", false, 0));
        _columnsSpeedTest.put("ssid", new b.r.j.a_2.a_3("ssid", "TEXT", false, 0));
        _columnsSpeedTest.put("app_performance", new b.r.j.a_2.a_3("app_performance", "TEXT", false, 0));
        final HashSet<b.r.j.a_2.b_2> _foreignKeysSpeedTest = new HashSet<b.r.j.a_2.b_2>(0);
        final HashSet<b.r.j.a_2.d_2> _indicesSpeedTest = new HashSet<b.r.j.a_2.d_2>(0);
        final b.r.j.a_2 _infoSpeedTest = new b.r.j.a_2("speed_test", _columnsSpeedTest, _foreignKeysSpeedTest, _indicesSpeedTest);
        final b.r.j.a_2 _existingSpeedTest = b.r.j.a_2.a(_db, "speed_test");
        if (! _infoSpeedTest.equals(_existingSpeedTest)) {
          throw new IllegalStateException("Migration didn't properly handle speed_test(meteor.test.and.grade.internet.connection.speed.dataobjects.SpeedTestResult).\n"
                  + " Expected:\n" + _infoSpeedTest + "\n"
                  + " Found:\n" + _existingSpeedTest);
        }
        final HashMap<String, b.r.j.a_2.a_3> _columnsAppChoice = new HashMap<String, b.r.j.a_2.a_3>(2);
        // name is the sole primary key, so duplicate names cannot coexist in app_choice.
        _columnsAppChoice.put("name", new b.r.j.a_2.a_3("name", "TEXT", true, 1));
        _columnsAppChoice.put("position", new b.r.j.a_2.a_3("position", "INTEGER", true, 0));
        final HashSet<b.r.j.a_2.b_2> _foreignKeysAppChoice = new HashSet<b.r.j.a_2.b_2>(0);
        final HashSet<b.r.j.a_2.d_2> _indicesAppChoice = new HashSet<b.r.j.a_2.d_2>(0);
        final b.r.j.a_2 _infoAppChoice = new b.r.j.a_2("app_choice", _columnsAppChoice, _foreignKeysAppChoice, _indicesAppChoice);
        final b.r.j.a_2 _existingAppChoice = b.r.j.a_2.a(_db, "app_choice");
        if (! _infoAppChoice.equals(_existingAppChoice)) {
          throw new IllegalStateException("Migration didn't properly handle app_choice(meteor.test.and.grade.internet.connection.speed.dataobjects.AppChoice).\n"
                  + " Expected:\n" + _infoAppChoice + "\n"
                  + " Found:\n" + _existingAppChoice);
        }
      }
    }, "1ed0c23a1e9a85620143f1e875f9f288", "1d4a0aba0fa8733c76dc5ca4072cf5a6");
    // The context is checked only after the open helper is built. A null context fails here rather
    // than when the database is first opened.
    final Context _context = configuration.b;
    final String _name = configuration.c;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final b.t.a.c_2.b_2 _sqliteConfig = new b.t.a.c_2.b_2(_context, _name, _openHelper);
    final b.t.a.c_2 _helper = ((b.t.a.g.c_2) configuration.a).a(_sqliteConfig);
    return _helper;
  }

  @Override
  public b.r.d_2 c() {
    // These names must list every entity table created above.
    return new b.r.d_2(this, "speed_test","app_choice");
  }

  @Override
  public SpeedTestDao speedTestDao() {
    // The field is volatile, so this unlocked read sees a fully constructed DAO once one is
    // published.
    if (_speedTestDao != null) {
      return _speedTestDao;
    } else {
      // The second null check under the lock keeps two threads from both creating a DAO.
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
    // Same double-checked pattern as speedTestDao, with its own volatile field.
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

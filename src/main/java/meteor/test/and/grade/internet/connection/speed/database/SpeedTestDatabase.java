package meteor.test.and.grade.internet.connection.speed.database;

import android.content.Context;
import android.util.Log;

import app.storage2.AppChoiceCacheHelper;
import app.storage2.AppChoiceDao;
import app.storage2.AppChoiceMigration;
import app.storage2.SpeedTestDao;

import b.r.e_2;

import java.util.ArrayList;

public abstract class SpeedTestDatabase extends e_2 {

  private final static String DB_NAME = "speed_frontend";

  public static final Object lock = new Object();

  public static SpeedTestDatabase instance;

  /**
   * Uses DB_NAME, so every caller of this overload shares the single instance.
   */
  public static SpeedTestDatabase getInstance(Context context) {
    return getInstance(context, DB_NAME);
  }

  /**
   * Only the first call builds the database. Later calls return that instance and ignore dbName,
   * even if it differs.
   */
  public static SpeedTestDatabase getInstance(Context context, String dbName) {
    // Holding the lock across check and build ensures concurrent first calls create only one
    // instance.
    synchronized (lock) {
      if (instance == null) {
        instance = buildDatabase(context, dbName);
      }
      return instance;
    }
  }

  public abstract SpeedTestDao speedTestDao();

  public abstract AppChoiceDao appChoiceDao();

  private static SpeedTestDatabase buildDatabase(Context context, String dbName) {
    Context applicationContext = context.getApplicationContext();
    // Blank or whitespace-only names are rejected, as are null ones.
    if (dbName == null || dbName.trim().length() == 0) {
      throw new IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
    }
    e_2.a_2<SpeedTestDatabase> builder = new e_2.a_2<>(applicationContext, SpeedTestDatabase.class, dbName);

    // Every version listed here goes straight to 3037000. A stored version not listed, such as
    // 3023000, has no step here.
    builder.a(migrationFrom3021000);
    builder.a(migrationFrom3022000);
    builder.a(migrationFrom3024000);
    builder.a(migrationFrom3025000);
    builder.a(migrationFrom3027000);
    builder.a(migrationFrom3029000);
    builder.a(migrationFrom3030000);
    builder.a(migrationFrom3031000);
    builder.a(migrationFrom3033000);
    builder.a(migrationFrom3035000);

    // Migration from 3037000 to 3038000
    int startVersion = 3037000;
    int endVersion = 3038000;
    // This step must end at the version declared in SpeedTestDatabase_Impl (3038000).
    builder.a(new AppChoiceMigration(context, startVersion, endVersion, new AppChoiceCacheHelper(context)));

    // Fills the app_choice table with default apps when the database is created
    e_2.b_2 customCallback = new e_2.b_2() {
      @Override
      public void a(b.t.a.b_2 database) {
        // The parent's handling runs before the default rows are inserted.
        super.a(database);

        ((b.t.a.g.a_2) database).b.execSQL("INSERT INTO app_choice (name, position) " +
          "VALUES ('Youtube','0'), ('Chrome','1'), ('Google Maps','2')");
      }
    };

    // The callback list may still be null, so it is created before the first add.
    if (builder.d == null) {
      builder.d = new ArrayList<>();
    }
    builder.d.add(customCallback);
    builder.g = true;

    return (SpeedTestDatabase) builder.a();
  }

  // Each of these older versions is migrated to 3037000 by rebuilding the speed_test table
  public static final b.r.i.a_2 migrationFrom3021000 = createMigration(3021000);
  public static final b.r.i.a_2 migrationFrom3022000 = createMigration(3022000);
  public static final b.r.i.a_2 migrationFrom3024000 = createMigration(3024000);
  public static final b.r.i.a_2 migrationFrom3025000 = createMigration(3025000);
  public static final b.r.i.a_2 migrationFrom3027000 = createMigration(3027000);
  public static final b.r.i.a_2 migrationFrom3029000 = createMigration(3029000);
  public static final b.r.i.a_2 migrationFrom3030000 = createMigration(3030000);
  public static final b.r.i.a_2 migrationFrom3031000 = createMigration(3031000);
  public static final b.r.i.a_2 migrationFrom3033000 = createMigration(3033000);
  public static final b.r.i.a_2 migrationFrom3035000 = createMigration(3035000);

  /**
   * Every step ends at 3037000, where the 3037000→3038000 step continues.
   */
  public static b.r.i.a_2 createMigration(final int startVersion) {
    return new b.r.i.a_2(startVersion, 3037000) {
      @Override
      public void a(b.t.a.b_2 database) {
        migrateToNewDatabaseSchema2(database);
      }
    };
  }

  public static void migrateToNewDatabaseSchema2(b.t.a.b_2 database) {
    Log.d("SpeedTestDatabase", "migrateToNewDatabaseSchema() called with: database = [" + database + "]");
    b.t.a.g.a_2 frameworkDatabase = (b.t.a.g.a_2) database;

    // Steps run in order create, copy, drop, so rows of speed are copied before the table is
    // removed.
    String newTableName = "speed_test";
    // Create new table
    frameworkDatabase.b.execSQL("CREATE TABLE IF NOT EXISTS " + newTableName + " (" +
      "'id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
      " 'name' TEXT," +
      " 'time' INTEGER NOT NULL," +
      " 'latitude' REAL NOT NULL," +
      " 'longitude' REAL NOT NULL," +
      " 'connection_type' INTEGER NOT NULL," +
      " 'network_name' TEXT," +
      " 'network_name_sim' TEXT," +
      " 'latency' INTEGER NOT NULL," +
      " 'download_speed' INTEGER NOT NULL," +
      " 'upload_speed' INTEGER NOT NULL," +
      " 'public_ip' TEXT," +
      " 'internal_ip' TEXT," +
      " 'ssid' TEXT," +
      " 'app_performance' TEXT)");

    // Move data to new table
    String oldTableName = "speed";
    String newDataColumns =
      "name, " +
      "time, " +
      "latitude, " +
      "longitude, " +
      "connection_type, " +
      "network_name, " +
      "network_name_sim, " +
      "latency, " +
      "download_speed, " +
      "upload_speed, " +
      "public_ip, " +
      "internal_ip, " +
      "ssid, " +
      "app_performance";

    // A name that is null or '' falls back to 'Mobile' for connection type 0, otherwise to the
    // SSID or ''.
    frameworkDatabase.b.execSQL("INSERT INTO "+newTableName+" ("+newDataColumns+") " +
      "SELECT " +
      "CASE WHEN ifnull(KEY_USER_CHOSEN_NAME, '') <> '' THEN KEY_USER_CHOSEN_NAME ELSE (CASE NETWORK_CONNECTION_TYPE WHEN 0 THEN 'Mobile' ELSE ifnull(WF_SSID,'') END) END, " +
      "TIME, " +
      "LATITUDE, " +
      "LONGITUDE, " +
      "NETWORK_CONNECTION_TYPE, " +
      "NETWORK_NAME, " +
      "NETWORK_NAME_SIM, " +
      "MIN(SP_HTTP_LAT_0_MEDIAN, SP_HTTP_LAT_1_MEDIAN, SP_HTTP_LAT_2_MEDIAN, SP_HTTP_LAT_3_MEDIAN, SP_HTTP_LAT_4_MEDIAN), " +
      "SP_DL_SPEED_TRIMMED , " +
      "CASE SP_UL_MONITOR_TYPE WHEN 1 THEN SP_UL_SPEED_TRIMMED ELSE SP_UL_SPEED_TRIMMED_BUFF END, " +
      "PUBLIC_IP, " +
      "(WF_IP & 255) || '.' || ((WF_IP >> 8) & 255) ||'.' || ((WF_IP >> 16) & 255) || '.' || (WF_IP >> 24 & 255), " +
      "WF_SSID, " +
      "KEY_APP_PERFORMANCE " +
      "FROM "+oldTableName);

    // Delete old table
    frameworkDatabase.b.execSQL("DROP TABLE IF EXISTS " + oldTableName);
  }
}

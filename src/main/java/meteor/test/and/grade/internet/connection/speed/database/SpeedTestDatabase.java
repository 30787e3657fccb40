/*
 * Opens the app's Room database as one shared instance and moves stored speed results from older
 * schemas to the current one. getInstance builds the database under a lock on first use. Building
 * registers every upgrade step and a create-time callback that seeds the app_choice table. An
 * older file first goes to version 3037000 by copying its speed table into a new speed_test table,
 * and AppChoiceMigration then takes it from 3037000 to 3038000.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import android.content.Context;
import android.util.Log;

import app.storage2.AppChoiceCacheHelper;
import app.storage2.AppChoiceDao;
import app.storage2.AppChoiceMigration;
import app.storage2.SpeedTestDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class SpeedTestDatabase extends RoomDatabase {

  private final static String DB_NAME = "speed_frontend";

  /**
   * Guards the check-and-build of instance so that two threads calling getInstance at once cannot
   * each open a database.
   */
  public static final Object lock = new Object();

  public static SpeedTestDatabase instance;

  public static SpeedTestDatabase getInstance(Context context) {
    return getInstance(context, DB_NAME);
  }

  /**
   * dbName counts only on the first call, when nothing is built yet; later calls return the
   * existing instance whatever name they pass.
   */
  public static SpeedTestDatabase getInstance(Context context, String dbName) {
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
    // A blank name such as "  " is rejected here as well as null, since the trimmed length is 0.
    if (dbName == null || dbName.trim().length() == 0) {
      throw new IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
    }
    RoomDatabase.Builder<SpeedTestDatabase> builder = Room.databaseBuilder(applicationContext, SpeedTestDatabase.class, dbName);

    // Room chains these steps by version: a file at 3025000 runs the 3025000→3037000 rebuild and
    // then the 3037000→3038000 step below.
    builder.addMigrations(migrationFrom3021000);
    builder.addMigrations(migrationFrom3022000);
    builder.addMigrations(migrationFrom3024000);
    builder.addMigrations(migrationFrom3025000);
    builder.addMigrations(migrationFrom3027000);
    builder.addMigrations(migrationFrom3029000);
    builder.addMigrations(migrationFrom3030000);
    builder.addMigrations(migrationFrom3031000);
    builder.addMigrations(migrationFrom3033000);
    builder.addMigrations(migrationFrom3035000);

    // Migration from 3037000 to 3038000
    int startVersion = 3037000;
    int endVersion = 3038000;
    builder.addMigrations(new AppChoiceMigration(context, startVersion, endVersion, new AppChoiceCacheHelper(context)));

    // Fills the app_choice table with default apps when the database is created
    RoomDatabase.Callback customCallback = new RoomDatabase.Callback() {
      @Override
      public void onCreate(SupportSQLiteDatabase database) {
        super.onCreate(database);

        database.execSQL("INSERT INTO app_choice (name, position) " +
          "VALUES ('Youtube','0'), ('Chrome','1'), ('Google Maps','2')");
      }
    };

    builder.addCallback(customCallback);
    // Lets DAO calls run on the main thread without Room throwing.
    builder.allowMainThreadQueries();

    return builder.build();
  }

  // Each of these older versions is migrated to 3037000 by rebuilding the speed_test table
  public static final Migration migrationFrom3021000 = createMigration(3021000);
  public static final Migration migrationFrom3022000 = createMigration(3022000);
  public static final Migration migrationFrom3024000 = createMigration(3024000);
  public static final Migration migrationFrom3025000 = createMigration(3025000);
  public static final Migration migrationFrom3027000 = createMigration(3027000);
  public static final Migration migrationFrom3029000 = createMigration(3029000);
  public static final Migration migrationFrom3030000 = createMigration(3030000);
  public static final Migration migrationFrom3031000 = createMigration(3031000);
  public static final Migration migrationFrom3033000 = createMigration(3033000);
  public static final Migration migrationFrom3035000 = createMigration(3035000);

  public static Migration createMigration(final int startVersion) {
    // Every start version jumps directly to 3037000 and runs the same copy, so no steps in between
    // are needed.
    return new Migration(startVersion, 3037000) {
      @Override
      public void migrate(SupportSQLiteDatabase database) {
        migrateToNewDatabaseSchema(database);
      }
    };
  }

  /**
   * The column list in the INSERT and the SELECT expressions pair up by position, so reordering
   * one list without the other puts values in the wrong columns.
   */
  public static void migrateToNewDatabaseSchema(SupportSQLiteDatabase database) {
    Log.d("SpeedTestDatabase", "migrateToNewDatabaseSchema() called with: database = [" + database + "]");

    String newTableName = "speed_test";
    // Create new table
    database.execSQL("CREATE TABLE IF NOT EXISTS " + newTableName + " (" +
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

    // name is the user-chosen name when it is non-empty, otherwise 'Mobile' for connection type 0,
    // otherwise the SSID or ''. Upload uses the trimmed speed when the monitor type is 1 and the
    // buffered value otherwise. The internal IP is read low byte first, so WF_IP 16820416
    // (0x0100A8C0) becomes 192.168.0.1.
    database.execSQL("INSERT INTO "+newTableName+" ("+newDataColumns+") " +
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
    database.execSQL("DROP TABLE IF EXISTS " + oldTableName);
  }
}

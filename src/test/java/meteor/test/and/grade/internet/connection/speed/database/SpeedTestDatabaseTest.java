/*
 * Tests the speed-test database's single instance, its two DAOs and its migration from an older
 * file. getInstance keeps one database in a static field. forgetInstance closes and clears it
 * after each test, so the next getInstance opens the file again. The migration tests need that,
 * since they write the old file first with raw SQLite under the same database path and fill a
 * legacy cache database with app choices.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.AppChoice;
import app.model.SpeedTestResult;
import app.storage2.AppChoiceCacheHelper;
import app.storage2.AppChoiceDaoImpl;
import app.storage2.SpeedTestDaoImpl;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpeedTestDatabaseTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @After
  public void forgetInstance() {
    if (SpeedTestDatabase.instance != null) SpeedTestDatabase.instance.close();
    SpeedTestDatabase.instance = null;
  }

  private static SpeedTestResult result(long time, String name) {
    SpeedTestResult r = new SpeedTestResult();
    r.time = time;
    r.name = name;
    return r;
  }

  @Test
  public void newDatabaseStoresAndQueriesResultsAndChoices() {
    SpeedTestDatabase db = SpeedTestDatabase.getInstance(context);
    // Once an instance exists, a different name returns it unchanged.
    assertSame(db, SpeedTestDatabase.getInstance(context, "other"));
    SpeedTestDaoImpl dao = (SpeedTestDaoImpl) db.speedTestDao();
    AppChoiceDaoImpl choices = (AppChoiceDaoImpl) db.appChoiceDao();
    // A new database is seeded with three choices at positions 0, 1 and 2.
    assertEquals(0, choices.findByName("Youtube").position);
    assertEquals(1, choices.findByName("Chrome").position);
    assertEquals(2, choices.findByName("Google Maps").position);

    dao.insertAdapter.insert(result(1000, "a"));
    dao.insertAdapter.insert(result(2000, "b"));
    long third = dao.insertAdapter.insertAndReturnId(result(3000, "c"));
    assertEquals(3, dao.count());
    // Only rows strictly later than 1000 are returned, newest first: c, then b.
    List<SpeedTestResult> since = dao.getSince(1000);
    assertEquals(2, since.size());
    assertEquals("c", since.get(0).name);
    assertEquals("b", since.get(1).name);
    assertEquals(3000, dao.getById(third).time);
    assertNull(dao.getById(third + 1));
    assertEquals(third, dao.getLatest().id);

    // The shared statement is bound as name then id, returns the number of rows changed, and is
    // released so it can be acquired again.
    SupportSQLiteStatement update = dao.updateNameQuery.acquire();
    update.bindString(1, "renamed");
    update.bindLong(2, third);
    assertEquals(1, update.executeUpdateDelete());
    dao.updateNameQuery.release(update);
    assertEquals("renamed", dao.getById(third).name);

    // handle returns the number of rows deleted, after which the latest row is b.
    assertEquals(1, dao.deletionAdapter.handle(dao.getLatest()));
    assertEquals(2, dao.count());
    assertEquals("b", dao.getLatest().name);

    // A choice inserted under an existing name is found with the new position.
    choices.insertAdapter.insert(new AppChoice("Chrome", 7));
    assertEquals(7, choices.findByName("Chrome").position);
    assertNull(choices.findByName(null));
  }

  @Test
  public void insertGivesIdZeroANewIdAndRefusesATakenOne() {
    SpeedTestDaoImpl dao = (SpeedTestDaoImpl) SpeedTestDatabase.getInstance(context).speedTestDao();
    // Results carry id 0, which insert replaces with a new id.
    long first = dao.insertAdapter.insertAndReturnId(result(1, "a"));
    long second = dao.insertAdapter.insertAndReturnId(result(2, "b"));
    assertNotEquals(first, second);
    SpeedTestResult clash = result(3, "c");
    clash.id = first;
    try {
      // Inserting with an id already taken throws SQLiteConstraintException and leaves the count
      // at 2.
      dao.insertAdapter.insert(clash);
      fail("an existing id was inserted again");
    } catch (SQLiteConstraintException expected) {
    }
    assertEquals(2, dao.count());
  }

  @Test
  public void blankNameIsRefused() {
    try {
      // A blank name throws before any instance is stored.
      SpeedTestDatabase.getInstance(context, " ");
      fail("a blank database name was accepted");
    } catch (IllegalArgumentException expected) {
    }
    assertNull(SpeedTestDatabase.instance);
  }

  /**
   * Writes the old single-table layout at the given version to the path the database opens.
   */
  private SQLiteDatabase oldDatabase(String name, int version) {
    SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), null);
    old.execSQL("CREATE TABLE speed (KEY_USER_CHOSEN_NAME TEXT, TIME INTEGER, LATITUDE REAL,"
        + " LONGITUDE REAL, NETWORK_CONNECTION_TYPE INTEGER, NETWORK_NAME TEXT, NETWORK_NAME_SIM TEXT,"
        + " SP_HTTP_LAT_0_MEDIAN INTEGER, SP_HTTP_LAT_1_MEDIAN INTEGER, SP_HTTP_LAT_2_MEDIAN INTEGER,"
        + " SP_HTTP_LAT_3_MEDIAN INTEGER, SP_HTTP_LAT_4_MEDIAN INTEGER, SP_DL_SPEED_TRIMMED INTEGER,"
        + " SP_UL_MONITOR_TYPE INTEGER, SP_UL_SPEED_TRIMMED INTEGER, SP_UL_SPEED_TRIMMED_BUFF INTEGER,"
        + " PUBLIC_IP TEXT, WF_IP INTEGER, WF_SSID TEXT, KEY_APP_PERFORMANCE TEXT)");
    old.setVersion(version);
    return old;
  }

  @Test
  public void oldVersionIsMigratedWithItsRowsAndLegacyChoices() {
    // A version that has a migration path, as the results below show.
    SQLiteDatabase old = oldDatabase("speed_frontend", 3021000);
    // The placeholders, in order, are name, time, connection type, upload monitor type, Wi-Fi IP
    // and SSID. The other values are fixed, for example latency medians 40, 30, 50, 60 and 70,
    // download 900, and uploads 500 and 600.
    String insert = "INSERT INTO speed VALUES (?, ?, 1.5, 2.5, ?, 'op', 'sim', 40, 30, 50, 60, 70, 900,"
        + " ?, 500, 600, '1.2.3.4', ?, ?, 'perf')";
    // 192.168.1.1 and 10.0.0.200 as Android's little-endian int (the latter negative).
    old.execSQL(insert, new Object[] {"Office", 1, 1, 1, 16885952, "wifi"});
    old.execSQL(insert, new Object[] {null, 2, 0, 2, 16885952, "wifi"});
    old.execSQL(insert, new Object[] {"", 3, 1, 1, -939524086, "home"});
    old.execSQL(insert, new Object[] {null, 4, 1, 1, 0, null});
    old.close();
    // Legacy choice cache: x at 0, an empty name at 1 and y at 2.
    SQLiteDatabase cache = new AppChoiceCacheHelper(context).getWritableDatabase();
    cache.execSQL("INSERT INTO app_choice_cache VALUES ('x', 0), ('', 1), ('y', 2)");
    cache.close();

    SpeedTestDatabase db = SpeedTestDatabase.getInstance(context);
    // getSince(0) returns newest first, so the time-1 row is last.
    List<SpeedTestResult> rows = ((SpeedTestDaoImpl) db.speedTestDao()).getSince(0);
    assertEquals(4, rows.size());
    SpeedTestResult office = rows.get(3);
    assertEquals("Office", office.name);
    // Latency comes from the second median column, 30; download and upload come from the trimmed
    // columns when the monitor type is 1.
    assertEquals(30, office.latency);
    assertEquals(900, office.downloadSpeed);
    assertEquals(500, office.uploadSpeed);
    assertEquals("192.168.1.1", office.internalIp);
    assertEquals("1.2.3.4", office.publicIp);
    assertEquals("wifi", office.ssid);
    assertEquals("perf", office.appPerformance);
    assertEquals(1.5, office.latitude, 0);
    // An unnamed row with connection type 0 is named Mobile, and monitor type 2 takes upload from
    // the buffered column, 600.
    SpeedTestResult mobile = rows.get(2);
    assertEquals("Mobile", mobile.name);
    assertEquals(600, mobile.uploadSpeed);
    // An empty name falls back to the SSID; with no name and no SSID the name stays empty.
    assertEquals("home", rows.get(1).name);
    assertEquals("10.0.0.200", rows.get(1).internalIp);
    assertEquals("", rows.get(0).name);

    // Choices come from the cache instead of the three defaults, and the cache file is removed.
    AppChoiceDaoImpl choices = (AppChoiceDaoImpl) db.appChoiceDao();
    assertEquals(0, choices.findByName("x").position);
    assertEquals(2, choices.findByName("y").position);
    assertNull(choices.findByName("Youtube"));
    assertFalse(context.getDatabasePath("app_choice_cache").exists());

    SupportSQLiteDatabase opened = db.getOpenHelper().getWritableDatabase();
    // The migrated file is at the current version and no longer has the old speed table.
    assertEquals(3038000, opened.getVersion());
    try (Cursor c = opened.query("SELECT name FROM sqlite_master WHERE name = 'speed'")) {
      assertEquals(0, c.getCount());
    }
  }

  @Test
  public void unlistedOldVersionHasNoMigration() {
    // getInstance doesn't open the file. The first query does, and it throws because no migration
    // step leads from this version.
    oldDatabase("speed_frontend", 3023000).close();
    SpeedTestDatabase db = SpeedTestDatabase.getInstance(context);
    try {
      ((SpeedTestDaoImpl) db.speedTestDao()).count();
      fail("a version without a migration step was opened");
    } catch (IllegalStateException expected) {
    }
  }
}

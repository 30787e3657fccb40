/*
 * Opens the SQLite database and keeps a version number in a key-value store alongside SQLite's
 * own. This lets the upgrader run both when the database is first created and on later version
 * bumps.
 */
package app.storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.settings.storage.contract.StorageContract
import app.sdk.core.domain.data.table.DatabaseTable
import app.sdk.core.platform.storage.version.DatabaseUpgrader

class DatabaseHelper(
    context: Context,
    version: Int,
    val databaseTables: List<DatabaseTable<*>>,
    val databaseUpgrader: DatabaseUpgrader,
    val keyValueRepository: StorageContract)
  : SQLiteOpenHelper(context, "example-database", null, version) {

  override fun onCreate(database: SQLiteDatabase) {
    databaseTables.forEach {
      DebugLog.v("${it.tableName()} - ${it.createSql()}")
      database.execSQL(it.createSql())
    }

    // Tables are created first so the upgrader can act on them. On a fresh install with no stored
    // version, this runs upgrade(database, 1, 2) and then records 2.
    val latestDatabaseVersion = 2
    val currentDatabaseVersion = keyValueRepository.getInt(KEY_DATABASE_VERSION, 1)
    databaseUpgrader.upgrade(database, currentDatabaseVersion, latestDatabaseVersion)
    keyValueRepository.putInt(KEY_DATABASE_VERSION, latestDatabaseVersion)
  }

  override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    databaseUpgrader.upgrade(database, oldVersion, newVersion)
    // Storing newVersion keeps the recorded value in step with SQLite's version after each
    // upgrade.
    keyValueRepository.putInt(KEY_DATABASE_VERSION, newVersion)
  }

  companion object {
    private const val KEY_DATABASE_VERSION = "database-version"
  }
}

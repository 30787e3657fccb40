package app.sdk.core.platform.storage.version

import android.database.sqlite.SQLiteDatabase
import app.sdk.core.domain.data.table.DatabaseTable

/**
 * Brings a database of an older version up to the listed tables: each table it lacks is created,
 * and the tables it has keep their rows.
 */
class DatabaseUpgrader(private val databaseTables: List<DatabaseTable<*>>) {

    fun upgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion >= newVersion) {
            return
        }
        databaseTables.forEach { table ->
            if (!hasTable(database, table.tableName())) {
                database.execSQL(table.createSql())
            }
        }
    }

    private fun hasTable(database: SQLiteDatabase, tableName: String): Boolean =
        database.rawQuery(
            "SELECT name FROM sqlite_master WHERE type = ? AND name = ?",
            arrayOf("table", tableName)
        ).use { it.moveToFirst() }
}

/*
 * Builds an older database that holds only the task table, then lets ServiceLocator's data source
 * open the same file so the upgrade path runs against an existing row.
 */
package app.storage

import app.device.ServiceLocator
import app.receiver.database.table.ReceiverTable
import app.sdk.core.domain.data.row.TaskInfo
import app.sdk.core.platform.storage.version.DatabaseUpgrader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseUpgradeTest {

    /** A version-1 database with one table: the container's helper adds the missing tables, keeps the rows and records version 2. */
    @Test
    fun anOlderDatabaseGetsTheMissingTablesAndKeepsItsRows() {
        val store = ServiceLocator.getKeyValueStore()
        val taskTable = ServiceLocator.getTaskTable()
        // At version 1 this helper knows only the task table, so the file gets just that table and
        // one row; use closes it before the container opens the file.
        DatabaseHelper(ServiceLocator.getApplication(), 1, listOf(taskTable), DatabaseUpgrader(listOf(taskTable)), store).use {
            it.writableDatabase.insert(taskTable.tableName(), null,
                taskTable.toContentValues(TaskInfo(5, "old", "READY", 0, -1, -1, "{}")))
        }
        // The stored version must also say 1, so the container treats the database as older.
        store.putInt("database-version", 1)

        assertEquals(listOf(5L), ServiceLocator.getDataSource().query(taskTable).map { it.id })
        for (table in listOf(ServiceLocator.getActiveTaskTable(), ServiceLocator.getJobResultTable(), ReceiverTable())) {
            assertEquals(0, ServiceLocator.getDataSource().query(table).size)
        }
        assertEquals(2, store.getInt("database-version", -1))
    }
}

/*
 * Maps TaskInfo to and from a task table whose name is given at construction. This lets one class
 * serve both scheduled_tasks and currently_running_tasks with the same seven columns. The schema,
 * the cursor reader and the values writer all use that column set, so adding a column means
 * changing all three.
 */
package app.sdk.core.domain.data.table

import android.content.ContentValues
import android.database.Cursor
import app.sdk.core.domain.data.row.TaskInfo

/**
 * A table of stored tasks; the scheduled and the running tasks each have one, by name. A row's id
 * is its task's id.
 */
class TaskInfoTable(private val tableName: String) : DatabaseTable<TaskInfo> {

    override fun tableName(): String = tableName

    override fun createSql(): String =
        "CREATE TABLE $tableName (" +
            "$COLUMN_ID INTEGER PRIMARY KEY, " +
            "$COLUMN_NAME TEXT NOT NULL, " +
            "$COLUMN_TYPE TEXT NOT NULL, " +
            "$COLUMN_STATE INTEGER NOT NULL, " +
            "$COLUMN_LAST_RUN INTEGER NOT NULL, " +
            "$COLUMN_DEFAULT_RUN INTEGER NOT NULL, " +
            "$COLUMN_DATA TEXT NOT NULL)"

    /**
     * Columns are found by name, so the cursor must hold all seven; a missing one throws
     * IllegalArgumentException.
     */
    override fun fromCursor(cursor: Cursor): TaskInfo =
        TaskInfo(
            cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
            cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)),
            cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TYPE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_STATE)),
            cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_LAST_RUN)),
            cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_DEFAULT_RUN)),
            cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DATA))
        )

    override fun toContentValues(row: TaskInfo): ContentValues =
        ContentValues().apply {
            // The id is written here, so the row keeps its task's id instead of one chosen by
            // SQLite.
            put(COLUMN_ID, row.id)
            put(COLUMN_NAME, row.name)
            put(COLUMN_TYPE, row.type)
            put(COLUMN_STATE, row.state)
            put(COLUMN_LAST_RUN, row.lastRun)
            put(COLUMN_DEFAULT_RUN, row.defaultRun)
            put(COLUMN_DATA, row.data)
        }

    companion object {
        const val SCHEDULED_TASKS = "scheduled_tasks"
        const val CURRENTLY_RUNNING_TASKS = "currently_running_tasks"

        const val COLUMN_ID = "id"
        const val COLUMN_NAME = "name"
        const val COLUMN_TYPE = "type"
        const val COLUMN_STATE = "state"
        const val COLUMN_LAST_RUN = "last_run"
        const val COLUMN_DEFAULT_RUN = "default_run"
        const val COLUMN_DATA = "data"
    }
}

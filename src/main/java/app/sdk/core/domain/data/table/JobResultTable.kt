/*
 * Maps JobResultRow to and from the job_results table. createSql gives its schema, fromCursor
 * reads a row by column name, and toContentValues gives the values to write.
 */
package app.sdk.core.domain.data.table

import android.content.ContentValues
import android.database.Cursor
import app.sdk.core.domain.data.row.JobResultRow

/**
 * The saved job results. The database gives each row its id, so the values written never hold
 * one.
 */
class JobResultTable : DatabaseTable<JobResultRow> {

    override fun tableName(): String = TABLE_NAME

    /**
     * AUTOINCREMENT stops SQLite from reusing the id of a deleted row for a new one.
     */
    override fun createSql(): String =
        "CREATE TABLE $TABLE_NAME (" +
            "$COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "$COLUMN_TASK_ID INTEGER NOT NULL, " +
            "$COLUMN_JOB_NAME TEXT NOT NULL, " +
            "$COLUMN_TIME INTEGER NOT NULL, " +
            "$COLUMN_DATA TEXT NOT NULL)"

    /**
     * Columns are looked up by name, so their order in the cursor does not matter. A missing
     * column throws IllegalArgumentException.
     */
    override fun fromCursor(cursor: Cursor): JobResultRow =
        JobResultRow(
            cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
            cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TASK_ID)),
            cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_JOB_NAME)),
            cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIME)),
            cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DATA))
        )

    /**
     * Since the id is left out, giving these values to an update changes every column but id.
     */
    override fun toContentValues(row: JobResultRow): ContentValues =
        ContentValues().apply {
            put(COLUMN_TASK_ID, row.taskId)
            put(COLUMN_JOB_NAME, row.jobName)
            put(COLUMN_TIME, row.time)
            put(COLUMN_DATA, row.data)
        }

    companion object {
        const val TABLE_NAME = "job_results"

        const val COLUMN_ID = "id"
        const val COLUMN_TASK_ID = "task_id"
        const val COLUMN_JOB_NAME = "job_name"
        const val COLUMN_TIME = "time"
        const val COLUMN_DATA = "data"
    }
}

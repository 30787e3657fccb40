/*
 * Defines the receivers table and converts between its rows and ReceiverRow.
 */
package app.receiver.database.table

import android.content.ContentValues
import android.database.Cursor
import app.receiver.database.entity.ReceiverRow

/**
 * The registered broadcast receiver types.
 */
class ReceiverTable : DatabaseTable<ReceiverRow> {

    override fun tableName(): String = TABLE_NAME

    /**
     * The id column is INTEGER PRIMARY KEY, so SQLite keeps ids unique; ReceiverRowMapper fills it
     * with the type's ordinal.
     */
    override fun createSql(): String =
        "CREATE TABLE $TABLE_NAME (" +
            "$COLUMN_ID INTEGER PRIMARY KEY, " +
            "$COLUMN_NAME TEXT NOT NULL)"

    /**
     * Columns are found by name, and a missing one makes getColumnIndexOrThrow throw
     * IllegalArgumentException.
     */
    override fun fromCursor(cursor: Cursor): ReceiverRow =
        ReceiverRow(
            cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
            cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME))
        )

    override fun toContentValues(row: ReceiverRow): ContentValues =
        ContentValues().apply {
            put(COLUMN_ID, row.id)
            put(COLUMN_NAME, row.name)
        }

    companion object {
        const val TABLE_NAME = "receivers"

        const val COLUMN_ID = "id"
        const val COLUMN_NAME = "name"
    }
}

package app.sdk.core.domain.data.table

import android.content.ContentValues
import android.database.Cursor

/**
 * One table of the SDK's database and the row type [T] it holds.
 */
interface DatabaseTable<T> {

    fun tableName(): String

    fun createSql(): String

    /**
     * Reads the row the cursor stands on.
     */
    fun fromCursor(cursor: Cursor): T

    fun toContentValues(row: T): ContentValues
}

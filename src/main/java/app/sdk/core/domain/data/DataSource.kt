package app.sdk.core.domain.data

import android.content.ContentValues
import app.sdk.core.domain.data.table.DatabaseTable

/**
 * The SDK's tables as rows: each call names the table it works on. Rows are found by their "id"
 * column.
 */
interface DataSource {

    fun insert(databaseTable: DatabaseTable<*>, contentValues: ContentValues): Long

    fun update(databaseTable: DatabaseTable<*>, id: Long, contentValues: ContentValues): Int

    fun <T> findById(databaseTable: DatabaseTable<T>, id: Long): T?

    fun deleteById(databaseTable: DatabaseTable<*>, id: Long): Int

    fun deleteAll(databaseTable: DatabaseTable<*>): Int

    /**
     * With no columns or no args every row of the table is given.
     */
    fun <T> query(table: DatabaseTable<T>, columns: List<String>? = null, args: List<String>? = null): List<T>
}

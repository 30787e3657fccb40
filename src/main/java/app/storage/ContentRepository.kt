/*
 * Serves the data source through a ContentResolver, resolving each table to a provider URI and
 * addressing single rows with an "id=?" selection. Rows read back are decoded by the table's own
 * fromCursor, so the table object both locates and converts its data.
 */
package app.storage

import android.content.ContentResolver
import android.content.ContentValues
import app.sdk.core.domain.data.DataSource
import app.sdk.core.domain.data.table.DatabaseTable
import app.sdk.core.platform.uri.SdkProviderUris

class ContentRepository(
    val contentResolver: ContentResolver,
    val sdkProviderUris: SdkProviderUris
): DataSource {

  override fun insert(databaseTable: DatabaseTable<*>, contentValues: ContentValues): Long {
    val uri = sdkProviderUris.uriFor(databaseTable)
    contentResolver.insert(uri, contentValues)

    // The row id from the provider is not returned
    return 1
  }

  override fun update(databaseTable: DatabaseTable<*>, id: Long, contentValues: ContentValues): Int {
    val uri = sdkProviderUris.uriFor(databaseTable)
    // Returns the provider's count of rows updated for that id.
    return contentResolver.update(uri, contentValues, "id=?", arrayOf("$id"))
  }

  override fun <T> findById(databaseTable: DatabaseTable<T>, id: Long): T? {
    val uri = sdkProviderUris.uriFor(databaseTable)

    // A null cursor from the provider and an empty result both give null. Only the first matching
    // row is decoded, and use closes the cursor.
    return contentResolver.query(uri, null, "id=?", arrayOf("$id"), null)?.use { cursor ->
      if (cursor.moveToFirst()) {
        databaseTable.fromCursor(cursor)
      } else {
        null
      }
    }
  }

  override fun deleteById(databaseTable: DatabaseTable<*>, id: Long): Int {
    val uri = sdkProviderUris.uriFor(databaseTable)
    val deletedRowsCount = contentResolver.delete(uri, "id=?", arrayOf("$id"))
    DebugLog.v("deletedRowsCount: $deletedRowsCount")

    return deletedRowsCount
  }

  override fun deleteAll(databaseTable: DatabaseTable<*>): Int {
    val uri = sdkProviderUris.uriFor(databaseTable)
    DebugLog.v("Delete all items uri: $uri")

    // A null selection with no arguments targets every row behind the table's URI.
    val deletedRowsCount = contentResolver.delete(uri, null, null)
    DebugLog.v("Delete all items from ${databaseTable.tableName()} deletedRowsCount: $deletedRowsCount")

    return deletedRowsCount
  }

  override fun <T> query(databaseTable: DatabaseTable<T>, columns: List<String>?, args: List<String>?): List<T> {
    val items = mutableListOf<T>()
    val uri = sdkProviderUris.uriFor(databaseTable)

    // Columns are joined into an AND of equality tests, and args fill the placeholders by
    // position. For columns [a, b] this gives "a = ? AND b = ?". Without both lists non-empty,
    // there is no filter.
    val selection = if (!columns.isNullOrEmpty() && !args.isNullOrEmpty()) {
      val sb = StringBuilder()
      columns.forEachIndexed { index, column ->
        sb.append(column + " = ?")
        if (index < columns.size - 1) {
          sb.append(" AND ")
        }
      }
      sb.toString()
    } else {
      null
    }

    // Rows come back ordered by id and each one is decoded into the list in that order. A null
    // cursor leaves the list empty.
    contentResolver.query(uri, null, selection, args?.toTypedArray(), "id")?.use { cursor ->
      if (cursor.moveToFirst()) {
        do {
          items.add(databaseTable.fromCursor(cursor))
        } while (cursor.moveToNext())
      }
    }

    return items
  }
}

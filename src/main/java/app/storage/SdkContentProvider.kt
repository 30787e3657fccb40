package app.storage

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import app.device.ServiceLocator

/**
 * Serves the tables of the SDK's database at the Uris SdkProviderUris gives: the last path segment
 * names the table. Only the tables DatabaseHelper lists are served.
 */
class SdkContentProvider : ContentProvider() {

    // The helper comes from the container on first use, after the application has started it.
    private val databaseHelper: DatabaseHelper by lazy { ServiceLocator.getDatabaseHelper() }

    override fun onCreate(): Boolean = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor? =
        databaseHelper.readableDatabase.query(tableOf(uri), projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val rowId = databaseHelper.writableDatabase.insert(tableOf(uri), null, values)
        DebugLog.v("Inserted into $uri row: $rowId")
        return if (rowId == -1L) null else ContentUris.withAppendedId(uri, rowId)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        databaseHelper.writableDatabase.update(tableOf(uri), values, selection, selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        databaseHelper.writableDatabase.delete(tableOf(uri), selection, selectionArgs)

    override fun getType(uri: Uri): String = "vnd.android.cursor.dir/vnd.${uri.authority}.${tableOf(uri)}"

    private fun tableOf(uri: Uri): String {
        val tableName = uri.lastPathSegment
        return databaseHelper.databaseTables.firstOrNull { it.tableName() == tableName }?.tableName()
            ?: throw IllegalArgumentException("Unknown table: $uri")
    }
}

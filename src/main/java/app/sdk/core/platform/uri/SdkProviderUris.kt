/*
 * Builds the provider's Uris from the app's package name and a table's name.
 */
package app.sdk.core.platform.uri

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import app.sdk.core.domain.data.table.DatabaseTable

/**
 * The Uris at which the SDK's content provider serves its tables: content://<package>.sdkprovider/<table>.
 */
class SdkProviderUris(context: Context) {

    val authority = context.packageName + AUTHORITY_SUFFIX

    fun uriFor(databaseTable: DatabaseTable<*>): Uri =
        Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(authority)
            .appendPath(databaseTable.tableName())
            .build()

    companion object {
        const val AUTHORITY_SUFFIX = ".sdkprovider"
    }
}

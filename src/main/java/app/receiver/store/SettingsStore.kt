/*
 * Holds a key-value store and a mutable ApiSecrets field that starts as null.
 */
package app.receiver.store

import app.sdk.core.model.ApiSecrets
import app.settings.storage.contract.StorageContract

class SettingsStore(
    val keyValueStore: StorageContract
) {
    var settingsModel: ApiSecrets? = null
}

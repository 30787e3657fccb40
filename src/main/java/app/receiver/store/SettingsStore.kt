package app.receiver.store

import app.sdk.core.model.ApiSecrets
import app.settings.storage.contract.StorageContract

/**
 * Holds a storage reference and a settings model that starts as null.
 */
class SettingsStore(
    private val keyValueRepository: StorageContract
) {
    private var settingsModel: ApiSecrets? = null
}

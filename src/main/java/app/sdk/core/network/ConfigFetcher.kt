package app.sdk.core.network

import app.receiver.store.SettingsStore

/**
 * Gives the config's URL: the api endpoint of the loaded secrets, or null while none are loaded.
 */
class ConfigFetcher(private val secureInfoRepository: SettingsStore) {
    fun configUrl(): String? = secureInfoRepository.settingsModel?.sixth
}

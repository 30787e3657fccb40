package app.device

import app.sdk.core.FrontConfigUpdater
import app.sdk.core.LogUtils

/**
 * A session of the SDK: its device-state monitoring runs, and the config is downloaded from the
 * api endpoint of the loaded secrets (the downloader itself keeps to once a day).
 */
class SessionManager(
    private val configUpdater: FrontConfigUpdater,
    private val monitoringService: MonitoringService
) {

    fun start() {
        monitoringService.start()
        val configUrl = configUpdater.endpoints.configUrl()
        if (configUrl == null) {
            LogUtils.logDebugMessage(null, "No API secrets loaded: config not downloaded.")
            return
        }
        configUpdater.downloadConfig(configUrl)
    }
}

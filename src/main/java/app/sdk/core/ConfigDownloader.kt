/*
 * Downloads the remote SDK configuration and passes the response body to the task controller.
 * downloadConfig skips the request if a download happened less than a day ago once the SDK is
 * configured. It builds client credential headers from the stored settings model and calls the
 * HTTP client with this object as its listener. The client reports back through onDownloadResult,
 * which ignores every result while the SDK is disabled.
 */
package app.sdk.core

import app.sdk.common.reporting.CrashReporter
import app.settings.level.Severity
import app.scheduling.TaskControllerBase
import app.sdk.core.network.ConfigFetcher
import app.sdk.core.network.ConfigNetworkClient
import app.sdk.core.network.DownloadResult
import app.sdk.core.network.NetworkFactory
import app.receiver.store.ReceiverSource
import app.receiver.store.SettingsStore
import app.location.SdkConfigRepository
import app.sdk.data.network.HttpClient
import app.sdk.data.network.NetworkConfig
import java.util.concurrent.TimeUnit

class ConfigDownloader(
    val configRepository: ReceiverSource,
    val secureInfoRepository: SettingsStore,
    val configInitialiser: TaskControllerBase,
    val endpoints: ConfigFetcher,
    val crashReporter: CrashReporter,
    networkFactory: NetworkFactory
): ConfigNetworkClient.DownloadListener {
    /**
     * The factory must be a NetworkConfig, otherwise this cast throws when the object is
     * constructed.
     */
    val networkClient: ConfigNetworkClient = HttpClient((networkFactory as NetworkConfig).timeoutMs)
    override fun onDownloadProgress(totalBytesDownloaded: Int, bytesDownloadedInThisOnProgressCall: Int) {
        LogUtils.logDebugMessage(
            consumer = null,
            message = "onDownloadProgress: totalBytesDownloaded - $totalBytesDownloaded")
    }

    /**
     * Only a Success body is used: it is decoded as UTF-8 and passed to applyConfig with false.
     * Other outcomes are just logged, and only UnknownError also goes to the crash reporter.
     */
    override fun onDownloadResult(result: DownloadResult) {
        LogUtils.logDebugMessage(
            consumer = null,
            message = "onDownloadResult - ${result.javaClass.simpleName}")
        LogUtils.logDebugMessage(null, "isSdkEnabled: ${(configRepository as SdkConfigRepository).isEnabled()}")
        val isSdkEnabled = configRepository.isEnabled()
        if (isSdkEnabled.not()) {
            LogUtils.logDebugMessage(null, "SDK is disabled, ignore response. Do nothing")
            return
        }
        when (result) {

            is DownloadResult.Success -> {
                configInitialiser.applyConfig(String(result.body, Charsets.UTF_8), false)
            }

            DownloadResult.NotModified -> {
                LogUtils.logDebugMessage(null, "Not modified. Do nothing")
            }

            DownloadResult.ConnectionError -> {
                LogUtils.logDebugMessage(null, "Connection error. Do nothing")
            }

            is DownloadResult.UnknownError -> {
                crashReporter.log(Severity.STANDARD, "Unknown error. Do nothing : ${result.error}")
            }
        }

    }

    fun downloadConfig(url: String) {
        configInitialiser.run {
            val updateTime = dateTimeRepository.currentTime
            // Elapsed time is the current time minus the timestamp stored under the config type.
            // With nothing stored, the default of -1 makes this currentTime + 1.
            val timeSinceLastDownload = run {
                val configType = getType()
                updateTime - ((this.configRepository as SdkConfigRepository).keyValueStore).getLong(configType, -1L)
            }
            // Don't download more than once per day
            if (isConfigured() && timeSinceLastDownload < TimeUnit.DAYS.toMillis(1)) {
                LogUtils.logDebugMessage(null, "Too soon to download config")
                return
            }
        }
        // Without a settings model saved by ApiSecretsLoader no request is made, because the
        // headers need its client id and secret.
        val settingsModel = secureInfoRepository.settingsModel ?: return
        with(networkClient as HttpClient) {
            downloadListener = this@ConfigDownloader
            LogUtils.logDebugMessage(null, "Downloading $url")

            val requestProperties: HashMap<String, String> = hashMapOf(
                "X-CLIENT-ID" to settingsModel.clientId,
                "X-CLIENT-SECRET" to settingsModel.clientSecret,
                "Accept" to "application/json; version=1.0")
            networkClient.download(url, requestProperties)
            // The listener is attached only for the length of this download call and cleared
            // afterwards.
            downloadListener = null
        }
    }
}

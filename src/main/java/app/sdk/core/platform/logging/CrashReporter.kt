/*
 * Sends log messages and exceptions to Sentry. When the stored API key is non-empty, the
 * constructor uses it as the DSN and tags the context with the device id. Messages pass a filter
 * driven by the remote logging level, while exceptions are sent without that check.
 */
package app.sdk.core.platform.logging

import android.content.Context
import app.sdk.core.device.reporting.ICrashReporter
import app.settings.level.Severity
import app.receiver.store.ReceiverSource
import app.receiver.store.SettingsStore
import app.location.DeviceIdProvider

class CrashReporter(
    context: Context,
    secureInfoRepository: SettingsStore,
    installationInfoRepository: DeviceIdProvider,
    val configRepository: ReceiverSource
): ICrashReporter, app.settings.level.CrashReporter {
  init {
    val apiKey = secureInfoRepository.settingsModel?.apiKey
    if (!apiKey.isNullOrEmpty()) {
      try {
        // An invalid key makes init throw InvalidDsnException, which is swallowed, so construction
        // does not fail.
        io.sentry.Sentry.init(apiKey, io.sentry.android.AndroidSentryClientFactory(context))
        val reporterContext = io.sentry.Sentry.getContext()
        reporterContext.addTag("device_id_time", installationInfoRepository.getDeviceId())
        reporterContext.addTag("ndc_vrs", "73.1.4")
      } catch (ex: io.sentry.dsn.InvalidDsnException) {
        // Initialisation errors are ignored
      }
    }
  }

  override fun log(logLevel: Severity, message: String?) {
    // A missing config, feature set or logging level counts as OFF. STANDARD sends every message,
    // and IMPORTANT sends only messages logged at IMPORTANT.
    val shouldLog = when (configRepository.backConfig?.features?.logging?.logLevel ?: Severity.OFF) {
      Severity.OFF -> false
      Severity.STANDARD -> true
      Severity.IMPORTANT -> logLevel == Severity.IMPORTANT
    }

    if (shouldLog) {
      io.sentry.Sentry.getStoredClient().sendMessage(message)
    }
  }

  override fun report(e: Throwable) {
    io.sentry.Sentry.getStoredClient().sendException(e)
  }
}

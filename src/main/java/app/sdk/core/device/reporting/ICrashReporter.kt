package app.sdk.core.device.reporting

import app.settings.level.Severity

/**
 * Sends messages and throwables to the crash service: log passes by the configured level, report
 * always sends.
 */
interface ICrashReporter {
    fun log(logLevel: Severity, message: String?)

    fun report(e: Throwable)
}

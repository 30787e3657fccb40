package app.config.model

import app.settings.level.Severity

/**
 * The level up to which the crash reporter passes log messages.
 */
data class LoggingConfig(val logLevel: Severity)

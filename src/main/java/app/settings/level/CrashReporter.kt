package app.settings.level

import app.logging.SeverityLogger

/**
 * The crash reporter as the Java storage code holds it.
 */
interface CrashReporter : SeverityLogger

package app.logging

import app.sdk.core.device.reporting.ICrashReporter

/**
 * The crash reporter as the Java storage code names it when it logs.
 */
interface SeverityLogger : ICrashReporter

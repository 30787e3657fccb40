/*
 * Makes CrashReporterImpl another name for the core CrashReporter, the same type.
 */
package app.crash

typealias CrashReporterImpl = app.sdk.core.platform.logging.CrashReporter

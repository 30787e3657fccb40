/*
 * Makes CrashReporter here another name for ICrashReporter, the same type.
 */
package app.device.reporting

typealias CrashReporter = app.sdk.core.device.reporting.ICrashReporter

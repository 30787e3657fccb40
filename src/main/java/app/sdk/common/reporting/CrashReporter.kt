/*
 * Lets reporting code call ICrashReporter by the name CrashReporter.
 */
package app.sdk.common.reporting

typealias CrashReporter = app.sdk.core.device.reporting.ICrashReporter

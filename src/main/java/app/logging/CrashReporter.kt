/*
 * Makes CrashReporter in logging another name for ICrashReporter, the same type.
 */
package app.logging

typealias CrashReporter = app.sdk.core.device.reporting.ICrashReporter

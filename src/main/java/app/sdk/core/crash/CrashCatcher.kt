/*
 * Names app.crash.CrashReporterHolder CrashCatcher within the crash package.
 */
package app.sdk.core.crash

typealias CrashCatcher = app.crash.CrashReporterHolder

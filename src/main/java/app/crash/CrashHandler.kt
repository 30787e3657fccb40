/*
 * Sends any uncaught thread exception to the crash reporter, then ends the process with exit
 * status 2.
 */
package app.crash

import kotlin.system.exitProcess

class CrashHandler(crashReporterHolder: CrashReporterHolder) : Thread.UncaughtExceptionHandler {
    private val crashReporter = crashReporterHolder.crashReporter

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        crashReporter.report(ex)
        exitProcess(2)
    }
}

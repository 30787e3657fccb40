package app.crash

import android.os.Process
import kotlin.system.exitProcess

class CrashHandler(crashReporterHolder: CrashReporterHolder) : Thread.UncaughtExceptionHandler {
    private val crashReporter = crashReporterHolder.crashReporter

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        val pid = Process.myPid()
        // The message is only built, it is not logged anywhere
        "uncaughtException pid: $pid"
        crashReporter.report(ex)
        exitProcess(2)
    }
}

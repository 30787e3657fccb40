/*
 * Holds a single CrashReporter, which CrashHandler reads once when it is constructed.
 */
package app.crash

import app.logging.CrashReporter

class CrashReporterHolder(val crashReporter: CrashReporter)

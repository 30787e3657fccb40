/*
 * Reads the host package's name, version code and target SDK level from the package manager on
 * each property access. Lookup failures are reported to the crash reporter, and the getter falls
 * back to -1.
 */
package app.device

import android.content.Context
import android.content.pm.PackageManager
import app.device.reporting.CrashReporter
import app.settings.level.Severity

class AppInfo (
    val context: Context
            , val crashReporter: CrashReporter
) {

    val packageName: String
        get() = context.packageName

    /**
     * Recomputed on every read and never cached, so each access queries the package manager again.
     */
    val versionCode: Int
        get() {
            return try {
                context.packageManager
                    .getPackageInfo(context.packageName, 0)
                    .versionCode
            } catch (exception: PackageManager.NameNotFoundException) {
                crashReporter.log(Severity.STANDARD, "Could not get client version code : $exception")
                -1
            }
        }

    val targetSdkVersion: Int
        get() {
            return try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName,
                    0)
                // Also -1 when the package info carries no applicationInfo, so -1 covers both a
                // failed lookup and a missing value.
                packageInfo.applicationInfo?.targetSdkVersion ?: -1
            } catch (exception: PackageManager.NameNotFoundException) {
                crashReporter.log(Severity.STANDARD, "Cannot get Container App target Sdk version : "
                        + exception
                )
                -1
            }
        }

}

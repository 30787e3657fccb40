package app.device

import app.config.model.*
import app.crash.CrashHandler
import app.crash.CrashReporterImpl
import app.sdk.core.DataCollector
import app.sdk.core.crash.CrashCatcher
import app.sdk.core.model.ApiSecrets
import app.settings.level.Severity
import io.sentry.Sentry
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class CrashReportingTest {

    @Test
    fun theCrashServiceStartsWithItsKeyLogsByLevelAndTheHandlerEndsTheProcess() {
        // Without the crash-service key in the secrets the crash service stays off
        val secrets = ServiceLocator.getSecureInfoRepository()
        CrashReporterImpl(app, secrets, ServiceLocator.getDeviceIdProvider(), ServiceLocator.getConfigRepository())
        assertFalse(Sentry.isInitialized())
        // With the key (a DSN whose events go nowhere) it starts, tagged with the device id
        secrets.settingsModel = ApiSecrets("h", "id", "s", "c", "noop://key@localhost/1?async=false", "http://a", "http://a/d")
        val reporter = ServiceLocator.getCrashReporter()
        assertEquals(DataCollector.getDeviceId(), Sentry.getContext().tags["device_id_time"])
        val sent = ArrayList<String>()
        Sentry.getStoredClient().addShouldSendEventCallback { sent.add(it.message); false }

        // No config counts as OFF; IMPORTANT passes only important messages; reports always pass
        for ((level, passed) in listOf(null to "", Severity.OFF to "", Severity.IMPORTANT to "i", Severity.STANDARD to "is")) {
            if (level != null) ServiceLocator.getConfigRepository().saveConfig("back", ConfigMapResponse.Success(
                ConfigData("2024-01-01", 1, 1, "h", "c", ConfigFeatures(null, null, null, LoggingConfig(level), null))))
            sent.clear()
            reporter.log(Severity.IMPORTANT, "i")
            reporter.log(Severity.STANDARD, "s")
            reporter.report(IllegalStateException("r"))
            assertEquals("$level", passed + "r", sent.joinToString(""))
        }

        // The handler that the start installs reports the crash and ends the process
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            CrashHandler(CrashCatcher(reporter)).uncaughtException(Thread.currentThread(), IllegalStateException("crash"))
            fail()
        } catch (e: SecurityException) {
            assertEquals("exit 2", e.message)
        } finally {
            System.setSecurityManager(null)
        }
        assertEquals("crash", sent.last())
    }
}

/*
 * Runs the app's own `onCreate` as the SDK's background process, against a local `ConfigServer`
 * serving a config file written here. The config server listens on the port of the api URL in the
 * app's secret. The test prints a short report of the resulting state, then asserts it. The
 * secrets must be loaded, the config downloaded once and one command run. The `"send"` task must
 * be scheduled and the crash handler installed. A second `onCreate` in the same process must send
 * nothing.
 */
package app.device

import android.app.ActivityManager
import android.os.Process
import app.config.json.ConfigJsonConverter
import app.config.model.*
import app.crash.CrashHandler
import app.sdk.core.DataCollector
import app.settings.level.Severity
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.ConfigServer
import java.net.URL
import java.nio.file.Files

/** The README's start: the app in its own process, then as the SDK's background process, with the
 *  config server of stubs/ on the port of the api endpoint the app's secret names. */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {

    @Test
    fun startsTheSdkOnceInItsBackgroundProcess() {
        // Shadows the top-level `app` with the app's own `Application` class, so `onCreate` below
        // runs that class's start.
        val app = RuntimeEnvironment.getApplication() as Application
        // In its own process the app only sent the device-id time (CommandsTest runs it)
        assertNull(ServiceLocator.getSecureInfoRepository().settingsModel)

        // `sixth` is the URL whose port the server takes. `seventh` is passed into the config task
        // as it stands.
        val secret = ServiceLocator.apiSecretsLoader().secretsCryptor.decryptSecret(app.getString(R.string.sdk_api_secret))!!
        // One task, named `"send"`, runs `SEND_RESULTS`; logging is set to `STANDARD`.
        val config = ConfigMapResponse.Success(ConfigData("2024-01-01", 1, 1, "h", "c", ConfigFeatures(null,
            listOf(ConfigTask("send", secret.seventh, TaskSchedule(0, 60_000, 3, false, false, false, "ROLLING_WINDOW"),
                listOf("SEND_RESULTS"), emptyList(), emptyList())), null, LoggingConfig(Severity.STANDARD), null)))
        val configFile = Files.createTempFile("config", ".json")
        Files.writeString(configFile, ConfigJsonConverter().serializeConfig(config) as String)
        // The server serves `configFile` on the api URL's port, so the SDK's download reaches it.
        val server = ConfigServer.start(URL(secret.sixth).port, configFile)
        try {
            shadowOf(app.getSystemService(ActivityManager::class.java)!!).setProcesses(listOf(ActivityManager
                .RunningAppProcessInfo("${app.packageName}:background_collection_sdk", Process.myPid(), null)))
            app.onCreate()
            repeat(2) { drain() } // the start, then the session it queued
            val commands = sent()

            val loaded = ServiceLocator.getSecureInfoRepository().settingsModel
            val scheduled = ServiceLocator.jobScheduler.taskRepository.getScheduledTasks().map { it.taskName }
            // These lines only print a report; the checks are the assertions that follow.
            println("secrets loaded: client ${loaded?.clientId}, api ${loaded?.sixth}")
            println("consent given: ${DataCollector.isConsentGiven()}")
            println("enabled: ${ServiceLocator.getConfigRepository().isEnabled()}")
            println("config downloaded: ${ConfigServer.configRequests.get()} request(s), tasks " +
                ServiceLocator.getConfigRepository().loadConfig("front")?.features?.tasks?.map { it.name })
            println("commands run by the SDK's service: ${commands.map { it.javaClass.simpleName }}")
            println("tasks scheduled: $scheduled")
            println("crash handler: ${Thread.getDefaultUncaughtExceptionHandler()?.javaClass?.name}")
            assertEquals(secret, loaded)
            // The config was requested exactly once during the start.
            assertEquals(1, ConfigServer.configRequests.get())
            // Exactly one command reached the SDK's service.
            assertEquals(1, commands.size)
            assertTrue(scheduled.contains("send"))
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)

            // Started once: a second start in this process sends nothing
            app.onCreate()
            drain()
            // No further service start was recorded after the second `onCreate`.
            assertNull(shadowOf(app).nextStartedService)
        } finally {
            // Stopped in `finally`, so the port is freed even when an assertion fails.
            server.stop(0)
        }
    }
}

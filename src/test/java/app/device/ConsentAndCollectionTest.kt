/*
 * Checks how consent and the start and stop of collection become SDK commands. `sent()` delivers
 * every service start recorded since its last call and returns the commands, so each assertion
 * sees only what the calls before it queued. With no config, commands go to the service. Once the
 * config carries `SdkConfig(true, true)`, the same calls leave `JobScheduler` jobs that `runJob`
 * finds instead.
 */
package app.device

import android.os.Build
import app.command.*
import app.config.model.*
import app.sdk.core.DataCollector
import app.task.scheduling.SchedulerFacade
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConsentAndCollectionTest {
    /**
     * Gives the simple class names of the commands delivered since the previous `sent()`.
     */
    private fun names() = sent().map { it.javaClass.simpleName }

    @Before
    fun noConfig() {
        // Runs before each test and drops any saved back config, so the path chosen at the start
        // of a test depends only on what that test saves.
        ServiceLocator.getConfigRepository().backConfig = null
    }

    @Test
    fun consentIsStoredAndHandedToTheScheduler() {
        ServiceLocator.getConfigRepository().setEnabled(true)
        DataCollector.giveConsent(app)
        assertTrue(DataCollector.isConsentGiven())
        val given = sent()
        // With the SDK enabled, consent first sends `SetCollectionConsentCommand(true)` and then
        // only `StartMonitoringCommand`.
        assertEquals(SetCollectionConsentCommand(true), given[0])
        assertEquals(listOf(StartMonitoringCommand::class.java), given.drop(1).map { it.javaClass })

        DataCollector.withdrawConsent(app)
        assertFalse(DataCollector.isConsentGiven())
        assertEquals(listOf(SetCollectionConsentCommand(false)), sent())
        // Withdrawing sends just the consent change to the service; the stop of monitoring is left
        // as a pending job.
        assertTrue(runJob(StopMonitoringCommand::class.java))
    }

    @Test
    fun collectionStartsOnlyWhileEnabledOnThePathTheConfigGives() {
        val config = ServiceLocator.getConfigRepository()
        config.setEnabled(false)
        DataCollector.startCollection(app)
        // While disabled, `startCollection` starts no service at all.
        assertEquals(emptyList<String>(), names())
        config.setEnabled(true)
        DataCollector.startCollection(app)
        SchedulerFacade.stop(app)
        assertEquals(listOf("StartMonitoringCommand", "StopMonitoringCommand"), names())

        // The config turns the JobScheduler path on
        config.saveConfig("back", ConfigMapResponse.Success(ConfigData("2024-01-01", 1, 1, "h", "c",
            ConfigFeatures(null, null, null, null, SdkConfig(true, true)))))
        DataCollector.startCollection(app)
        SchedulerFacade.stop(app)
        SchedulerFacade.startWithFlag(app, true)
        assertEquals(emptyList<String>(), names())
        for (type in listOf(StartMonitoringCommand::class.java, StopMonitoringCommand::class.java, SetCollectionConsentCommand::class.java))
            assertTrue(type.simpleName, runJob(type))
        assertTrue(DataCollector.isConsentGiven())

        // Stopping follows the platform: JobScheduler, or the service before Lollipop
        DataCollector.stopCollection(app)
        assertTrue(runJob(StopMonitoringCommand::class.java))
        // KITKAT is API 19, below Lollipop. There `stopCollection` starts the service with a
        // `StopMonitoringCommand`, and that is the only command sent.
        onSdk(Build.VERSION_CODES.KITKAT) { DataCollector.stopCollection(app) }
        assertEquals(listOf("StopMonitoringCommand"), names())
    }
}

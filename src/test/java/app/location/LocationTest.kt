/*
 * Drives real scheduled tasks off location triggers through `ServiceLocator`. Both tasks use the
 * factories' triggers and a `SEND_RESULTS` job. The first task's trigger data source leads to the
 * `LocationRepository` the simulated fix reaches. Freshness is judged from the fix's wall-clock
 * time. For that reason the test sleeps for real and also advances the main looper before the
 * expiry task can run.
 */
package app.location

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import app.config.model.ConfigData
import app.config.model.ConfigFeatures
import app.config.model.LocationConfig
import app.device.ServiceLocator
import app.maps.metric.JobType
import app.schedule.Schedule
import app.scheduling.Task
import app.scheduling.TimeoutListener
import app.sdk.core.common.sensor.TriggerType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * A new fresh location is kept and runs the task waiting for LOCATION_HAS_IMPROVED; once
 * it is older than the freshness time the task waiting for LOCATION_EXPIRED runs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocationTest {

    @Test
    fun locationRunsImprovedThenExpiredTask() {
        val app: Application = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        ServiceLocator.setApplication(app)
        // Consent must be set, or the triggered tasks would have nothing allowing them to run.
        ServiceLocator.consentStore().setUserConsented(true)
        ServiceLocator.getConfigRepository().backConfig =
            ConfigData("", 0, 0, "", "", ConfigFeatures(null, null, LocationConfig(2_000, 1_000, 100), null, null))
        val deps = ServiceLocator.taskFactory
        // Builds a task with one trigger of the given type and one `SEND_RESULTS` job, on a
        // default `Schedule`.
        fun task(id: Long, trigger: TriggerType) = Task(id, "task-$id", executeTriggers = listOf(deps.triggerFactory.createTrigger(trigger)),
            schedule = Schedule(), jobs = listOf(deps.jobFactory.createJob(JobType.SEND_RESULTS)),
            jobResultRepository = deps.jobResultRepository)
        val improved = task(1, TriggerType.LOCATION_HAS_IMPROVED)
        // The casts get the repository from the trigger's data source, the same one the fix below
        // reaches.
        val repository = (improved.executeTriggers[0].dataSource as LocationUpdateListener).locationRepository as LocationRepository
        val improvedRan = CountDownLatch(1)
        val expiredRan = CountDownLatch(1)
        // The callback passed to `scheduleTask` releases the latch when the task runs.
        ServiceLocator.jobScheduler.scheduleTask(improved, TimeoutListener { improvedRan.countDown() })
        var waited = 0
        // Waits up to 100 × 50 ms = 5 s, until the repository has registered for updates on its
        // own thread.
        while (shadowOf(locationManager).locationUpdateListeners.isEmpty() && waited++ < 100) Thread.sleep(50)

        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 10.0; longitude = 20.0; time = System.currentTimeMillis()
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(improvedRan.await(5, TimeUnit.SECONDS))
        assertEquals(10.0, repository.lastLocation!!.latitude, 0.0)
        // The fix is also stored as JSON under `key_last_location`, with `latitude` as a field.
        assertEquals(10.0, JSONObject(ServiceLocator.getKeyValueStore().getString("key_last_location", null)!!).getDouble("latitude"), 0.0)

        ServiceLocator.jobScheduler.scheduleTask(task(2, TriggerType.LOCATION_EXPIRED), TimeoutListener { expiredRan.countDown() })
        // 200 ms after the fix it is still fresh, so the expiry task has not run.
        assertFalse(expiredRan.await(200, TimeUnit.MILLISECONDS))
        // The fix's time is wall-clock, so real time must pass. Then the main looper is advanced 3
        // s so that its delayed work runs.
        Thread.sleep(2_000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(expiredRan.await(5, TimeUnit.SECONDS))
    }
}

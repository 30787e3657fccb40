/*
 * Checks the distance, freshness and permission rules of the location sources. Each test builds a
 * `LocationRepository` from a `FusedLocationSource` over a stub fused client on Robolectric's
 * `LocationManager`. The store and config repository use executors that run work inline, so a
 * write is complete by the next line. `LocationUpdateListener` passes fixes on to `TriggerMonitor`
 * checks only when `validator` and the config allow it. Without permission, the repository neither
 * requests updates nor reads or stores a fix.
 */
package app.location

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import app.config.json.ConfigJsonConverter
import app.config.model.ConfigData
import app.config.model.ConfigFeatures
import app.config.model.LocationConfig
import app.datasource.DeviceLocationJsonMapper
import app.datasource.FusedLocationSource
import app.datasource.LocationMapper
import app.location.monitor.LocationValidator
import app.permission.AndroidPermissionChecker
import app.receiver.store.BootTimeTracker
import app.sensor.SensorBase
import app.settings.storage.KeyValueStore
import app.stubs.LocationManagerFusedClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import task.trigger.TriggerMonitor
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The distance, freshness and permission rules of the location sources. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocationRulesTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * The inline executor makes store writes finish before the next line, which the
     * `key_last_location` check relies on.
     */
    private val store = KeyValueStore(app, "location-rules", HashMap(), Executor { it.run() })
    private val configRepository = SdkConfigRepository(store, ConfigJsonConverter(), Executor { it.run() })
    private val validator = LocationValidator(BootTimeTracker(store), configRepository)

    /**
     * The test chooses the executor: a single thread, to wait on queued work, or inline.
     */
    private fun repository(executor: Executor): LocationRepository {
        val permissionChecker = AndroidPermissionChecker(app)
        val settings = ConfigHolder()
        val source = FusedLocationSource(LocationManagerFusedClient(locationManager), permissionChecker, settings,
            LocationMapper(), locationManager, configRepository)
        return LocationRepository(executor, source, settings, permissionChecker, store, DeviceLocationJsonMapper(), validator)
    }

    /**
     * A GPS fix at the given latitude, with longitude fixed at 20, timed `ageMs` before now.
     */
    private fun fix(latitude: Double, ageMs: Long = 0) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude; longitude = 20.0; time = System.currentTimeMillis() - ageMs
    }

    @Test
    fun onlyFreshFixesFarEnoughAskForATriggerCheck() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // This location config is what sets the freshness time and distance the fixes below are
        // judged by.
        configRepository.backConfig = ConfigData("", 0, 0, "", "", ConfigFeatures(null, null, LocationConfig(60_000, 0, 100), null, null))
        // Being single-threaded, `submit {}.get()` returns only after everything queued before it
        // has run.
        val executor: ExecutorService = Executors.newSingleThreadExecutor()
        val repository = repository(executor)
        val listener = LocationUpdateListener(repository, validator)
        repeat(2) { executor.submit {}.get() } // the start, then the update request it queues
        val checks = ArrayList<SensorBase>()
        listener.setListener(object : TriggerMonitor.Listener {
            override fun checkTriggers(triggerDataSource: SensorBase) { checks.add(triggerDataSource) }
        })
        // Delivers a fix on the main looper. Every fix, even one that asks for no check, becomes
        // `lastLocation`.
        val deliver = { location: Location ->
            shadowOf(locationManager).simulateLocation(location)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(location.latitude, repository.lastLocation!!.latitude, 0.0)
        }

        deliver(fix(10.0)) // the first fix: nothing to compare with
        deliver(fix(10.0005)) // about 55 m away
        deliver(fix(11.0, ageMs = 120_000)) // far away, but older than the freshness time
        // Of the first three fixes only one asked for a check; the 55 m move and the 120 000 ms
        // old fix did not.
        assertEquals(1, checks.size)
        deliver(fix(12.0)) // far away and fresh
        // The listener passes itself as the data source of each check.
        assertEquals(listOf<SensorBase>(listener, listener), checks)
        // `improvedLocation` is the last fix that asked for a check.
        assertEquals(12.0, listener.improvedLocation!!.latitude, 0.0)
    }

    @Test
    fun withoutPermissionNothingIsRequestedOrKept() {
        // A last known fix exists, but without permission it is neither read into `lastLocation`
        // nor stored. No update listener is registered either.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(10.0))
        val repository = repository(Executor { it.run() })
        assertTrue(shadowOf(locationManager).locationUpdateListeners.isEmpty())
        assertNull(repository.lastLocation)
        assertNull(store.getString("key_last_location", null))
    }
}

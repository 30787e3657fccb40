/*
 * Keeps the latest device location and fans it out to listeners. On construction it registers
 * itself with the fused source and the validator. Then, on the executor, it loads settings,
 * fetches the cached last location if permission allows, and queues a LocationUpdateTask. Each new
 * location restarts validation, reaches the location listeners, becomes lastLocation and is saved
 * as JSON. Removing the last listener of both kinds stops updates. Several methods cast
 * collaborators to concrete types and throw ClassCastException for any others.
 */
package app.location

import android.location.Location
import app.datasource.FusedLocationSource
import app.permission.AndroidPermissionChecker
import app.receiver.api.ReceiverApi
import app.receiver.location.LocationDataSource
import app.receiver.mapper.TaskMapperRegistry
import app.receiver.model.DeviceLocation
import app.receiver.store.StoreCallbacks
import app.receiver.store.StoreListener
import app.receiver.validation.LocationValidationTask
import app.receiver.validation.LocationValidator
import app.settings.storage.KeyValueStore
import com.google.android.gms.tasks.Tasks
import java.util.ArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class LocationRepository(
    private val executor: Executor,
    val locationDataSource: LocationDataSource,
    private val locationSettingsRepository: StoreListener,
    private val permissionChecker: ReceiverApi,
    private val keyValueRepository: KeyValueStore,
    private val deviceLocationJsonMapper: TaskMapperRegistry<DeviceLocation, String>,
    private val locationValidator: LocationValidator
) : StoreCallbacks, LocationDataSource.LocationStateListener, StoreCallbacks.ActionCallback {
    /**
     * Plain lists, each guarded by its own monitor. Duplicates are kept, so a listener added twice
     * is notified twice and needs two removals.
     */
    private val locationListeners = ArrayList<StoreCallbacks.ValueCallback>()
    private val statusListeners = ArrayList<StoreCallbacks.ActionCallback>()
    override var lastLocation: DeviceLocation? = null

    init {
        (locationDataSource as FusedLocationSource).listener = this
        locationValidator.expiryListener = this
        // This work runs on the executor because fetchLastLocation blocks for up to two seconds,
        // and Tasks.await rejects the main thread.
        executor.execute(object: Runnable {
            override fun run() {
                lWarn("Initialise location repository")
                val initialised = isInitialised()
                lWarn("isInitialised: $initialised")
                if (initialised) {
                    lWarn("Getting last location")
                    fetchLastLocation()
                }
                lWarn("Request new location")
                // Queued as a separate job, so the update request starts only after the
                // last-location fetch has finished.
                executor.execute(LocationUpdateTask(this@LocationRepository))
            }
        })
    }

    fun loadSettings() {
        // Locks the settings holder so loads do not interleave; if settings() returns null, the
        // previous config stays in place.
        synchronized(locationSettingsRepository){
            (locationDataSource as FusedLocationSource).settings()?.apply {
                (locationSettingsRepository as ConfigHolder).config = this
            }
        }
    }

    override fun addLocationListener(listener: StoreCallbacks.ValueCallback) {
        synchronized(locationListeners) {
            locationListeners.add(listener)
        }
    }

    override fun addStatusListener(listener: StoreCallbacks.ActionCallback) {
        synchronized(statusListeners) {
            statusListeners.add(listener)
        }
    }

    override fun hasLocationListener(listener: StoreCallbacks.ValueCallback): Boolean {
        synchronized(locationListeners) {
            return locationListeners.contains(listener)
        }
    }

    override fun hasStatusListener(listener: StoreCallbacks.ActionCallback): Boolean {
        synchronized(statusListeners) {
            return statusListeners.contains(listener)
        }
    }

    fun fetchLastLocation() {
        val dataSource = locationDataSource as FusedLocationSource
        var loc: DeviceLocation? = null

        // Uses the data source's permission checker rather than the one passed to this
        // constructor.
        if (!(dataSource.permissionChecker as AndroidPermissionChecker).hasLocationPermission()) {
            lWarn("Cannot get last location as we don't have permission.")
        } else {
            try {
                val lastLocationTask = dataSource.locationClient.getLastLocation()
                // Blocks until the task ends or two seconds pass. A failure, timeout or interrupt
                // leaves loc null, so nothing is delivered.
                Tasks.await(lastLocationTask, 2L, TimeUnit.SECONDS)
                val location: Location? = lastLocationTask.result
                if (location != null) {
                    loc = dataSource.locationMapper.map(location)
                }
            } catch (e: ExecutionException) {
                // The last location is optional, so these failures are ignored.
            } catch (e: InterruptedException) {
            } catch (e: TimeoutException) {
            }
        }

        lWarn("lastLocationResult received: $loc")

        loc?.apply {
            updateLocation(this)
        }
    }

    /**
     * Besides answering whether location permission is held, this also loads settings, which
     * LocationUpdateTask relies on before it picks an accuracy.
     */
    fun isInitialised(): Boolean {
        if(!(permissionChecker as AndroidPermissionChecker).hasLocationPermission()) {
            lWarn("Does not have any location permissions")
            return false
        } else {
            loadSettings()
        }
        return true
    }

    override fun updateLocation(deviceLocation: DeviceLocation) {
        // cacheLocation takes this same monitor again; JVM monitors are reentrant, so this does
        // not deadlock.
        synchronized(this) {
            cacheLocation(deviceLocation)
        }
    }

    fun stopLocationUpdates() {
        // Updates continue while either list has an entry. Once both are empty, the fused callback
        // is removed and every pending validator message, including the validation task, is
        // dropped.
        if (!hasListeners()) {
            val dataSource = locationDataSource as FusedLocationSource
            dataSource.locationClient.removeLocationUpdates(dataSource.locationCallback)
            locationValidator.handler.removeCallbacksAndMessages(null)
        }
    }

    override fun removeLocationListener(listener: StoreCallbacks.ValueCallback) {
        synchronized(locationListeners) {
            locationListeners.remove(listener)
        }
        stopLocationUpdates()
    }

    override fun removeStatusListener(listener: StoreCallbacks.ActionCallback) {
        synchronized(statusListeners) {
            statusListeners.remove(listener)
        }
        stopLocationUpdates()
    }

    private fun hasListeners(): Boolean {
        synchronized(locationListeners) {
            if (locationListeners.isNotEmpty()) {
                return true
            }
        }
        synchronized(statusListeners) {
            return statusListeners.isNotEmpty()
        }
    }

    /**
     * The validator can also call this, since init made this object its expiry listener; each
     * status listener gets the call.
     */
    override fun onComplete() {
        synchronized(statusListeners){
            statusListeners.forEach {
                it.onComplete()
            }
        }
    }

    private fun notifyLocationListeners(location: DeviceLocation) =
        synchronized(locationListeners){
            locationListeners.forEach{
                it.onEvent(location)
            }
        }

    private fun cacheLocation(location: DeviceLocation) =
        synchronized(this){
            // The validation task for this location is delayed by freshnessTimeInMs, or by 0 ms
            // when locationConfig is null.
            locationValidator.cancel()
            locationValidator.handler.postDelayed(
                LocationValidationTask(locationValidator, location),
                locationValidator.locationConfig?.freshnessTimeInMs ?: 0L
            )

            // Listeners run before lastLocation is assigned, so a listener reading lastLocation
            // inside onEvent still sees the previous fix, and they run while this object's lock is
            // held.
            notifyLocationListeners(location)

            lastLocation = location

            val jsonStr: String =
                deviceLocationJsonMapper.map(
                    location)
            // Saved as the mapper's JSON text under key_last_location, replacing the previous
            // entry.
            keyValueRepository.putString(
                "key_last_location",
                jsonStr
            )
        }

}

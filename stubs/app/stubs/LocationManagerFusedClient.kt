/*
 * Stands in for Google Play services' fused location client (the FusedLocationProviderClient that
 * LocationServices.getFusedLocationProviderClient gives on a phone with the Play services app).
 * No registry serves that app, so this client serves the Locations of Android's LocationManager,
 * which a Robolectric run can set through ShadowLocationManager.
 */
package app.stubs

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LastLocationRequest
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.Executor

@SuppressLint("MissingPermission")
class LocationManagerFusedClient(private val locationManager: LocationManager) : LocationApiKeyHolder(),
    FusedLocationProviderClient {

    /** The LocationManager listener that serves each callback or listener, to remove it again. */
    private val listeners = HashMap<Any, android.location.LocationListener>()
    private var mockMode = false

    /** A passive request listens to the passive provider; any other to every enabled provider. */
    private fun providersFor(priority: Int): List<String> =
        if (priority == Priority.PRIORITY_PASSIVE) listOf(LocationManager.PASSIVE_PROVIDER)
        else locationManager.getProviders(true).filter { it != LocationManager.PASSIVE_PROVIDER }

    /** The newest last-known location of all providers, or null when none has one. */
    private fun newestLastLocation(): Location? =
        locationManager.allProviders.mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }

    private fun <T> attempt(block: () -> T): Task<T> = try {
        Tasks.forResult(block())
    } catch (e: SecurityException) {
        Tasks.forException(e)
    } catch (e: IllegalArgumentException) {
        Tasks.forException(e)
    }

    private fun register(key: Any, request: LocationRequest, executor: Executor?, looper: Looper?,
                         deliver: (Location) -> Unit): Task<Void?> = attempt {
        removeListener(key)
        val listener = android.location.LocationListener { deliver(it) }
        listeners[key] = listener
        providersFor(request.priority).forEach { provider ->
            if (executor != null) {
                locationManager.requestLocationUpdates(provider, request.intervalMillis,
                    request.minUpdateDistanceMeters, executor, listener)
            } else {
                locationManager.requestLocationUpdates(provider, request.intervalMillis,
                    request.minUpdateDistanceMeters, listener, looper ?: Looper.getMainLooper())
            }
        }
        null
    }

    private fun removeListener(key: Any): Task<Void?> = attempt {
        listeners.remove(key)?.let { locationManager.removeUpdates(it) }
        null
    }

    override fun getLastLocation(): Task<Location?> = attempt { newestLastLocation() }

    override fun getLastLocation(request: LastLocationRequest): Task<Location?> = attempt {
        newestLastLocation()?.takeIf { System.currentTimeMillis() - it.time <= request.maxUpdateAgeMillis }
    }

    /** The newest known location stands for the current one. */
    override fun getCurrentLocation(priority: Int, token: CancellationToken?): Task<Location?> =
        if (token?.isCancellationRequested == true) Tasks.forCanceled() else getLastLocation()

    override fun getCurrentLocation(request: CurrentLocationRequest, token: CancellationToken?): Task<Location?> =
        getCurrentLocation(request.priority, token)

    /** Locations are handed on as they come, so nothing is batched to flush. */
    override fun flushLocations(): Task<Void?> = Tasks.forResult(null)

    /** LocationAvailability has no public constructor, so, as Play services does when its API is
     * unavailable, the task fails. */
    override fun getLocationAvailability(): Task<LocationAvailability> =
        Tasks.forException(ApiException(Status(CommonStatusCodes.API_NOT_CONNECTED)))

    override fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void?> =
        register(callback, request, null, looper) { callback.onLocationResult(LocationResult.create(listOf(it))) }

    override fun requestLocationUpdates(request: LocationRequest, listener: LocationListener, looper: Looper?): Task<Void?> =
        register(listener, request, null, looper) { listener.onLocationChanged(it) }

    override fun requestLocationUpdates(request: LocationRequest, executor: Executor, callback: LocationCallback): Task<Void?> =
        register(callback, request, executor, null) { callback.onLocationResult(LocationResult.create(listOf(it))) }

    override fun requestLocationUpdates(request: LocationRequest, executor: Executor, listener: LocationListener): Task<Void?> =
        register(listener, request, executor, null) { listener.onLocationChanged(it) }

    override fun requestLocationUpdates(request: LocationRequest, pendingIntent: PendingIntent): Task<Void?> = attempt {
        providersFor(request.priority).forEach {
            locationManager.requestLocationUpdates(it, request.intervalMillis, request.minUpdateDistanceMeters, pendingIntent)
        }
        null
    }

    override fun removeLocationUpdates(callback: LocationCallback): Task<Void?> = removeListener(callback)

    override fun removeLocationUpdates(listener: LocationListener): Task<Void?> = removeListener(listener)

    override fun removeLocationUpdates(pendingIntent: PendingIntent): Task<Void?> = attempt {
        locationManager.removeUpdates(pendingIntent)
        null
    }

    /** In mock mode the GPS provider is replaced by a test provider that setMockLocation feeds. */
    override fun setMockMode(isMockMode: Boolean): Task<Void?> = attempt {
        if (isMockMode && !mockMode) {
            locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false, false, true, true, true, 0, 5)
            locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true)
        } else if (!isMockMode && mockMode) {
            locationManager.removeTestProvider(LocationManager.GPS_PROVIDER)
        }
        mockMode = isMockMode
        null
    }

    override fun setMockLocation(location: Location): Task<Void?> =
        if (!mockMode) {
            Tasks.forException(SecurityException("Mock mode is off"))
        } else attempt {
            location.provider = LocationManager.GPS_PROVIDER
            locationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, location)
            null
        }
}

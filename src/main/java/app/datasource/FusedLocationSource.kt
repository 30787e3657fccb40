package app.datasource

import android.location.LocationManager
import app.domain.model.LocationSettings
import app.receiver.api.ReceiverApi
import app.receiver.location.LocationDataSource
import app.receiver.store.ReceiverSource
import app.receiver.store.StoreListener
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult

/**
 * Locations from Google Play services' fused location client, handed to the listener as
 * DeviceLocations.
 */
class FusedLocationSource(
    val locationClient: FusedLocationProviderClient,
    val permissionChecker: ReceiverApi,
    val locationSettingsRepository: StoreListener,
    val locationMapper: LocationMapper,
    private val locationManager: LocationManager?,
    private val configRepository: ReceiverSource
) : LocationDataSource {

    var listener: LocationDataSource.LocationStateListener? = null

    /**
     * Only the newest location of each result is passed on.
     */
    val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            val location = result.lastLocation ?: return
            listener?.updateLocation(locationMapper.map(location))
        }
    }

    /**
     * The device's location settings; null without a LocationManager. High accuracy needs the GPS
     * provider.
     */
    fun settings(): LocationSettings? = locationManager?.let {
        val gpsEnabled = it.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkEnabled = it.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        LocationSettings(gpsEnabled || networkEnabled, networkEnabled, gpsEnabled)
    }

    /**
     * Updates come at the config's interval, or every minute without a location config.
     */
    fun createLocationRequest(priority: Int): LocationRequest {
        val interval = configRepository.backConfig?.features?.location?.updateIntervalMs
            ?: DEFAULT_UPDATE_INTERVAL_MS
        return LocationRequest.Builder(priority, interval).build()
    }

    companion object {
        const val DEFAULT_UPDATE_INTERVAL_MS = 60_000L
    }
}

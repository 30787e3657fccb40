/*
 * Starts fused location updates. It reloads settings through isInitialised, checks permission
 * again, picks a priority from permission and config, and registers the data source's callback.
 * Updates arrive on the main looper, and LocationRepository.stopLocationUpdates removes them
 * through that same callback object.
 */
package app.location

import android.os.Looper
import app.datasource.FusedLocationSource
import app.permission.AndroidPermissionChecker
import com.google.android.gms.location.LocationRequest

class LocationUpdateTask(
    private val repository: LocationRepository
) :
    Runnable {
    override fun run() {
        // isInitialised also reloads settings, so the useHighAccuracy value read below is current.
        val initialised = repository.isInitialised()
        lWarn("Request new location. Is initialised: $initialised")

        if (!initialised) {
            return
        }

        lWarn("Requesting location...")
        val dataSource = repository.locationDataSource as FusedLocationSource
        val permissionChecker = dataSource.permissionChecker as AndroidPermissionChecker
        // This check goes through the data source's checker, which may differ from the
        // repository's checker used by isInitialised.
        if (!permissionChecker.hasLocationPermission()) {
            lWarn("Cannot request a new location as we don't have permission.")
            return
        }

        // High accuracy needs the fine location permission and the high accuracy setting.
        val request: LocationRequest =
            if (permissionChecker.hasFineLocationPermission() &&
                (dataSource.locationSettingsRepository as ConfigHolder).config.useHighAccuracy
            ) {
                dataSource.createLocationRequest(LocationRequest.PRIORITY_HIGH_ACCURACY)
            } else {
                // Reached, for example, when only coarse permission is granted, even if
                // useHighAccuracy is true.
                dataSource.createLocationRequest(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            }
        dataSource.locationClient.requestLocationUpdates(
            request,
            dataSource.locationCallback,
            Looper.getMainLooper()
        )
    }
}

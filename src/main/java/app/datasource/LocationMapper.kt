package app.datasource

import android.location.Location
import app.config.model.DeviceLocation

/**
 * Maps an Android location to the SDK's DeviceLocation.
 */
class LocationMapper {
    fun map(location: Location): DeviceLocation =
        DeviceLocation(location.latitude, location.longitude, location.time)
}

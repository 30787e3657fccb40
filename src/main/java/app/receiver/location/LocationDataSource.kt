package app.receiver.location

import app.config.model.DeviceLocation

/**
 * A source of device locations; it hands each new one to its LocationStateListener.
 */
interface LocationDataSource {
    interface LocationStateListener {
        fun updateLocation(deviceLocation: DeviceLocation)
    }
}

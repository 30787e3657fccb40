/*
 * Runnable that fires the validator's expiry listener when the given location is missing or no
 * longer fresh.
 */
package app.location.monitor

import app.config.model.DeviceLocation

class LocationExpiryTask(
        private val detector: LocationValidator,
        private val location: DeviceLocation?
) : Runnable {

    override fun run() {
        if (location == null || !detector.isLocationFresh(location)) {
            detector.expiryListener?.onComplete()
        }
    }
}

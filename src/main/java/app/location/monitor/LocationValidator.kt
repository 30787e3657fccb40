/*
 * Checks location age and movement against the configured location thresholds, and owns a Handler
 * on the creating thread whose pending work cancel removes.
 */
package app.location.monitor

import android.location.Location
import android.os.Handler
import android.os.Looper
import app.config.model.DeviceLocation
import app.config.model.LocationConfig
import app.receiver.store.BootTimeTracker
import app.receiver.store.StoreCallbacks.ActionCallback
import app.receiver.store.ReceiverSource

class LocationValidator constructor(
    private val dateTimeRepository: BootTimeTracker,
    private val configRepository: ReceiverSource
) {

    val handler: Handler
    var expiryListener: ActionCallback? = null

    /**
     * Handler() needs a Looper on the current thread, so one is prepared when missing.
     */
    init {
        if (Looper.myLooper() == null) {
            Looper.prepare()
        }
        handler = Handler()
    }

    fun isLocationFresh(location: DeviceLocation?): Boolean {
        return location?.let {
            val freshnessTimeDiffInMs = dateTimeRepository.currentTime - it.timestamp
            // Without location config the limit is 0. Example: a limit of 60000 ms gives fresh at
            // age 60000 and stale at 60001.
            freshnessTimeDiffInMs <= (locationConfig?.freshnessTimeInMs ?: 0L)
        } ?: false
    }

    fun hasDistanceChanged(deviceLocation: DeviceLocation, lastLocation: DeviceLocation?): Boolean =
                lastLocation?.let {
                    val distance = FloatArray(1)
                    Location.distanceBetween(
                            it.latitude,
                            it.longitude,
                            deviceLocation.latitude,
                            deviceLocation.longitude,
                            distance
                    )
                    // No previous location counts as moved. Otherwise the gap in metres must reach
                    // the threshold, which is 0 without config and so always met.
                    distance[0] >= (locationConfig?.distanceFreshnessInMeters ?: 0L)
                } ?: true

    val locationConfig: LocationConfig?
        get() = configRepository.backConfig?.features?.location


    fun cancel() {
        handler.removeCallbacksAndMessages(null)
    }
}

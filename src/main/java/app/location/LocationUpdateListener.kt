package app.location

import app.domain.model.DeviceLocation
import app.domain.validator.LocationValidator
import app.receiver.store.StoreCallbacks
import task.trigger.TriggerMonitor

class LocationUpdateListener(locationRepository: StoreCallbacks,
                             private val locationValidator: LocationValidator
) : LocationListenerBase(locationRepository), StoreCallbacks.ValueCallback {

    private var listener: TriggerMonitor.Listener? = null

    /**
     * The last location that asked for a trigger check: the repository keeps the previous one
     * until its listeners have been told, so the check reads this one.
     */
    var improvedLocation: DeviceLocation? = null

    override fun getListener(): TriggerMonitor.Listener? { return listener }

    /**
     * A null listener detaches this callback; a non-null one attaches it once.
     */
    override fun setListener(listener: TriggerMonitor.Listener?) {
        this.listener = listener
        if (listener == null) {
            if (locationRepository.hasLocationListener(this))
                locationRepository.removeLocationListener(this)
        } else if (!locationRepository.hasLocationListener(this))
            locationRepository.addLocationListener(this)
    }

    /**
     * An update is requested when there is no last location.
     */
    override fun onEvent(deviceLocation: DeviceLocation) {
        val lastLocation: DeviceLocation? = locationRepository.lastLocation
        if (lastLocation != null) {
            val changedEnough = locationValidator.hasDistanceChanged(deviceLocation,
                                                                      lastLocation)
            val isRecent = locationValidator.isLocationFresh(deviceLocation)
            // обновляем только если местоположение заметно изменилось и оно свежее
            if (changedEnough && isRecent) {
                improvedLocation = deviceLocation
                requestUpdate()
            }
        } else {
            // нет предыдущего местоположения для сравнения
            improvedLocation = deviceLocation
            requestUpdate()
        }
    }

}

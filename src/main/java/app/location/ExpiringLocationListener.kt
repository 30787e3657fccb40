package app.location

import app.receiver.store.StoreCallbacks
import task.trigger.TriggerMonitor

class ExpiringLocationListener(
    locationRepository : StoreCallbacks,
) : LocationListenerBase(locationRepository), StoreCallbacks.ActionCallback {

    private var location: TriggerMonitor.Listener? = null

    /**
     * Setting null unsubscribes, and any other value subscribes.
     */
    override fun setListener(location: TriggerMonitor.Listener?) {
        this.location = location
        if (location == null) unsubscribe() else subscribe()
    }

    override fun getListener(): TriggerMonitor.Listener? { return location }

    // срок действия местоположения истёк
    override fun onComplete() {
        requestUpdate()
    }

    fun subscribe() {
        // The check and the add run under one lock on the repository, so the callback is added
        // once.
        synchronized(locationRepository) {
            if (!locationRepository.hasStatusListener(this)) locationRepository.addStatusListener(this)
        }
    }

    fun unsubscribe() {
        synchronized(locationRepository) {
            if (locationRepository.hasStatusListener(this)) locationRepository.removeStatusListener(this)
        }
    }
}

/*
 * Attaches itself as a status callback on the shared StoreCallbacks while a trigger listener is
 * set, and detaches when the listener is cleared; each onComplete then calls requestUpdate.
 * Subscribe and unsubscribe lock the repository and check membership first, so repeated calls
 * never add the callback twice or remove one that is absent.
 */
package app.location

import app.receiver.store.StoreCallbacks
import task.trigger.TriggerMonitor

class ExpiringLocationListener(
    locationRepository : StoreCallbacks,
) : LocationListenerBase(locationRepository), StoreCallbacks.ActionCallback {

    private var listener: TriggerMonitor.Listener? = null

    override fun setListener(listener: TriggerMonitor.Listener?) {
        this.listener = listener
        if (listener == null) unsubscribe() else subscribe()
    }

    override fun getListener(): TriggerMonitor.Listener? { return listener }

    // срок действия местоположения истёк
    override fun onComplete() {
        requestUpdate()
    }

    fun subscribe() {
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

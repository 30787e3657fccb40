/*
 * Declares a last known location plus add, check and remove operations for two listener kinds:
 * ValueCallback receives a DeviceLocation, ActionCallback gets a completion call, and both share
 * the sealed Callback type.
 */
package app.receiver.store

import app.sdk.core.model.DeviceLocation

interface StoreCallbacks{
    val lastLocation: DeviceLocation?
    fun addLocationListener(listener: ValueCallback)
    fun addStatusListener(listener: ActionCallback)
    fun hasLocationListener(listener: ValueCallback): Boolean
    fun hasStatusListener(listener: ActionCallback): Boolean
    fun removeLocationListener(listener: ValueCallback)
    fun removeStatusListener(listener: ActionCallback)

    fun interface ActionCallback : Callback {
        fun onComplete()
    }
    fun interface ValueCallback : Callback{
        fun onEvent(data: DeviceLocation)
    }
    sealed interface Callback
}

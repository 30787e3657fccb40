package app.receiver.store

import app.sdk.core.model.DeviceLocation

/**
 * Both callbacks are fun interfaces, so callers may pass lambdas.
 */
internal sealed interface StoreCallbacks{
    fun interface ActionCallback : Callback {
        fun onComplete()
    }
    fun interface ValueCallback : Callback{
        fun onEvent(data: DeviceLocation)
    }
    /**
     * Sealed, so only the two callbacks above can implement it.
     */
    sealed interface Callback
}
